/*
 * Shows either a scrollable list of hearing-aid profiles or a panel for the active profile, and
 * switches between them through updateProfileState. An observer on belraroEffect's active-profile
 * flag drives that switch. onCreateView builds the PlayerBinding first. onViewCreated then takes
 * the activity-scoped HearingAidViewModel and wires the menu, test, stop, denoiser, super-boost
 * and promo buttons through ClickListener indices. It also wires the mic switcher, the gain seek
 * bar and the promo-button visibility check. The public profile field is what onPermissionGranted
 * starts once RECORD_AUDIO is granted, the audio route is non-zero and audio focus is obtained.
 */
package com.evnovio.belraro.gui.activities.main.hearingAid

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.brararen.ProfileIcons
import app.billing.SubscriptionState
import app.hearingaid.CheckAppOnServer
import app.hearingaid.HearingAidViewModel
import app.hearingaid.profile.HearingAidProfileSelector
import app.permission.ui.PermissionFragment
import app.ui.binding.PlayerBinding
import app.ui.profilelist.ProfileAdapter
import app.ui.profilelist.ProfileItemDecoration
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.promo.PromoPostActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.models.billing.Subscription
import com.evnovio.belraro.models.profile.Profile
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HearingAidFragment : PermissionFragment() {

    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view is created.
     */
    private lateinit var binding: PlayerBinding
    /**
     * Assigned in onViewCreated from the activity's ViewModelProvider, so it is shared with
     * anything else in the same activity that asks for HearingAidViewModel. ClickListener and both
     * icon updaters read it through this field.
     */
    lateinit var viewModel: HearingAidViewModel

    @JvmField
    var profile: Profile? = null

    companion object {
        const val DEFAULT_STATE = 0
    }


    /**
     * Only RECORD_AUDIO is acted on; a grant for any other permission does nothing here.
     */
    override fun onPermissionGranted(permission: String) {
        if (permission == Manifest.permission.RECORD_AUDIO) {
            val route = viewModel.audioRouter.route
            // With route 0 the fragment navigates away and returns early, so no audio focus is
            // requested and no profile is started.
            if (route == 0) {
                val navController = NavHostFragment.findNavController(this)
                navController.navigate(R.id.action_hearingAidFragment_to_headsetMissingActivity, null, null)
                return
            }

            // A profile starts only when audio focus is granted (1); otherwise the effect is left
            // untouched.
            if (viewModel.volumeController.requestFocus() != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return
            }

            viewModel.belraroEffect.startProfile(profile)
        }
    }


    /**
     * State 1 shows the profile list with a transparent status bar, and state 2 shows the
     * activated panel with a red one. Any other value, for example 0, runs neither branch, yet the
     * last two lines still hide both layouts.
     */
    fun updateProfileState(state: Int) {
        when (state) {
            1 -> requireActivity().window.statusBarColor = ExtApplication.getColor2(android.R.color.transparent)
            2 -> {
                requireActivity().window.statusBarColor = ExtApplication.getColor2(R.color.red)
                val route = viewModel.audioRouter.route
                // The switcher is enabled by route alone, while its on-state also needs
                // viewModel.initialized. With route 8 and initialized false, it is enabled but
                // shown off.
                val micOn = (route == 2
                        || route == 8) && viewModel.initialized
                binding.micSwitcher.setState(micOn)
                binding.micSwitcher.setEnable(
                    route == 2 || route == 8)
                val profile = viewModel.belraroEffect.currentProfile
                // When currentProfile is null, the name and image keep whatever they showed
                // before.
                profile?.let {
                    binding.activeProfileName.text =
                        getString(R.string.tv_activated_profile_name, it.name)
                    binding.profileImage.setImageResource(ProfileIcons.getIconRes(it.imageNumber, true))
                }
            }
        }
        binding.profilesLayout.visibility = if (state == 1) View.VISIBLE else View.GONE
        binding.activatedLayout.visibility = if (state == 2) View.VISIBLE else View.GONE
    }


    /*------------------------------------------
      внутренний класс HearingAidFragment

      поля класса:
       - index
       - fragment ссылка на HearingAidFragment

      метод класса:
       - onClick(view)
    ------------------------------------------*/
    class ClickListener(private val index: Int, private val fragment: HearingAidFragment) :
        View.OnClickListener {
        /**
         * Each listener's behaviour is fixed by the index given at construction: 0 promo, 1
         * options, 2 hearing test or purchase offer, 3 stop profile, 4 denoiser, 5 super boost.
         * Any other index throws NullPointerException.
         */
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    /* promo post */
                    YandexMetrica.reportEvent("PROMO_POST_PRESSED")
                    // The same event name is reported to both YandexMetrica and Firebase Analytics
                    // before the promo activity opens.
                    val firebaseAnalytics: FirebaseAnalytics =
                        FirebaseAnalytics.getInstance (ExtApplication.getAppContext())
                    firebaseAnalytics.logEvent("PROMO_POST_PRESSED", null)
                    val intent = Intent(fragment.requireContext(), PromoPostActivity::class.java)
                    fragment.startActivity(intent)
                }
                1 -> {
                    val navController = NavHostFragment.findNavController(fragment)
                    navController.navigate(R.id.action_hearingAidFragment_to_optionsActivity, null, null)
                }
                2 -> {
                    // The purchase-offer action is the default; only a subscribed user has it
                    // replaced by the hearing-test action.
                    var id = R.id.action_global_purchaseOfferActivity
                    val navController: NavController
                    if (fragment.viewModel.isSubscribed()) {
                        navController = NavHostFragment.findNavController(fragment)
                        id = R.id.action_hearingAidFragment_to_hearingTestActivity
                    } else navController = NavHostFragment.findNavController(fragment)
                    navController.navigate(id, null, null)
                }
                3 -> fragment.viewModel.belraroEffect.stopProfile()
                // Indices 4 and 5 only toggle settings for subscribers; everyone else is sent to
                // the purchase offer and the setting is left unchanged.
                4 -> if (fragment.viewModel.isSubscribed()) {
                    val vm = fragment.viewModel
                    val isEnabled = vm.isDenoiserOn()
                    // Sets denoiserFlag to the opposite of isDenoiserOn(), then redraws the
                    // icon from the same check.
                    vm.profileSettings.setDenoiserFlag(!isEnabled)
                    fragment.updateDenoiserIcon()
                } else NavHostFragment.findNavController(fragment).navigate(R.id.action_global_purchaseOfferActivity, null, null)
                5 -> if (fragment.viewModel.isSubscribed()) {
                    val vm = fragment.viewModel
                    val superBoostOn = vm.isSuperBoostOn()
                    // Toggles formulaType between 6 and 1; the icon follows
                    // isSuperBoostOn().
                    vm.profileSettings.setFormulaType(if (superBoostOn) 1 else 6)
                    fragment.updateSuperBoostIcon()
                } else NavHostFragment.findNavController(fragment).navigate(R.id.action_global_purchaseOfferActivity, null, null)
                else -> throw NullPointerException()
            }

        }
    }


    /*------------------------------------------
      переопределение функций родительского класса
    ------------------------------------------*/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent and not attached; the fragment machinery attaches the returned
        // root to the container.
        val layout = inflater.inflate(R.layout.fragment_hearing_aid, null, false)
        // ищет обязательный view, при его отсутствии бросает NullPointerException
        fun <T : View> findRequiredView(id: Int): T = layout.findViewById<T>(id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + layout.resources.getResourceName(id)
            )
        // The root must be a ConstraintLayout or the cast throws. Each child goes through
        // findRequiredView, so a missing id fails here with its resource name rather than later at
        // first use.
        binding = PlayerBinding(
            layout as androidx.constraintlayout.widget.ConstraintLayout,
            findRequiredView(R.id.btn_promo),
            findRequiredView(R.id.csb_mic_gain),
            findRequiredView(R.id.gl_middle),
            findRequiredView(R.id.gl_top),
            findRequiredView(R.id.group_help),
            findRequiredView(R.id.iv_arc_arrow),
            findRequiredView(R.id.iv_denoiser),
            findRequiredView(R.id.iv_new_test),
            findRequiredView(R.id.iv_profile),
            findRequiredView(R.id.iv_super_boost),
            findRequiredView(R.id.layout_profile_activated),
            findRequiredView(R.id.layout_profile_exist),
            findRequiredView(R.id.menu_top),
            findRequiredView(R.id.mic_switcher),
            findRequiredView(R.id.rv_profiles),
            findRequiredView(R.id.textView4),
            findRequiredView(R.id.tv_profile_name_top),
            findRequiredView(R.id.tv_tap_profile)
        )
        return binding.rootLayout
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before viewModel is assigned, which works only because the state-1 branch touches
        // nothing but the window and binding.
        updateProfileState(1)

        val myPreference = "Shared Preference Create First Profile"
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
        // The flag defaults to false, so the help group stays visible until this preference has
        // been stored as true.
        val createProfileFlag = sharedPreferences.getBoolean(myPreference, false)

        // The subscription is read once here; later changes to subscriptionLiveData do not re-run
        // the promo check below.
        val current: Subscription? = SubscriptionState.subscriptionLiveData.value

        binding.helpGroup.visibility = if (createProfileFlag) View.INVISIBLE else View.VISIBLE


        // The profiles observer swaps in a new ProfileAdapter on every emission rather than
        // updating the old one, and it stops with the view lifecycle.
        viewModel = ViewModelProvider(requireActivity())[HearingAidViewModel::class.java]
        // обзервер на лист профилей
        viewModel.profiles.observe(
            viewLifecycleOwner
        ) { profiles -> binding.profileList.adapter = ProfileAdapter(profiles, false, HearingAidProfileSelector(this)) }

        // обзервер на состояние профиля
        val activeProfileObserver =
            Observer { active: Boolean -> updateProfileState(if (active) 2 else 1) }
        // Maps the active flag to state 2 when true and state 1 when false, so the panel follows
        // profile start and stop.
        viewModel.belraroEffect.setObserverActiveProfile(this, activeProfileObserver)


        // меню
        binding.menuImage.setOnClickListener(ClickListener(1, this))
        // The snap helper makes the horizontal list settle on one profile at a time.
        PagerSnapHelper().attachToRecyclerView(binding.profileList)
        binding.profileList.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.profileList.addItemDecoration(ProfileItemDecoration())

        // новый тест
        binding.newTestImage.setOnClickListener(ClickListener(2, this))

        // остановка профиля
        binding.profileImage.setOnClickListener(ClickListener(3, this));

        // шумоподавитель
        updateDenoiserIcon()
        // The icon is drawn before the listener is attached, so it reflects the stored setting
        // from the start.
        binding.denoiserImage.setOnClickListener(ClickListener(4, this))

        // супер буст
        updateSuperBoostIcon()
        binding.superBoostImage.setOnClickListener(ClickListener(5, this))

        // смена микрофона
        binding.micSwitcher.setOnChangeStateListener { state: Boolean ->
            viewModel.initialized = state
            // initialized and loaded are updated before changeMic, so a later updateProfileState
            // reads the new switch position.
            viewModel.profileSettings.loaded = state
            viewModel.belraroEffect.changeMic(state)
        }

        // линейка громкости
        binding.gainSeekBar.progress =
            (viewModel.profileSettings.getOutputGain() * binding.gainSeekBar.max).toInt()
        // The initial progress is gain times max, truncated. For example, gain 0.5 with max 100
        // gives 50, and 0.555 gives 55.
        binding.gainSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Programmatic changes, such as the initial progress assignment above, are
                // ignored, so only the user's drags write a gain back.
                if (!fromUser) return
                // The slider position is mapped back to a 0..1 fraction: progress 37 with max 100
                // gives 0.37.
                val outputGain = 1.0 * progress / seekBar.max
                viewModel.profileSettings.setOutputGain(
                    outputGain)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // видимость кнопки промо
        lifecycleScope.launchWhenStarted {
            // The promo button becomes visible only when subscription state is 2, its code is null
            // or empty, SubscriptionState.isSupported is true and the server check returns true;
            // every other path sets INVISIBLE. launchWhenStarted keeps this from running before
            // the fragment is started.
            when {
                current != null && current.state == 2 ->
                    when {
                        current.code.isNullOrEmpty() -> when {
                            SubscriptionState.isSupported -> {
                                // проверка приложения
                                val result  = withContext(
                                    Dispatchers.IO,
                                    CheckAppOnServer(
                                        viewModel,
                                        getString(R.string.check_app_name_belraro),
                                        "3.9.8", null
                                    )
                                )
                                // The check runs on Dispatchers.IO, but execution returns to this
                                // coroutine's dispatcher before the view is touched.
                                binding.promoButton.visibility = when ((result as Boolean)) {
                                    true -> View.VISIBLE
                                    else -> View.INVISIBLE
                                }
                            }
                            else -> {
                                binding.promoButton.visibility = View.INVISIBLE
                            }
                        }
                        else -> {
                            binding.promoButton.visibility = View.INVISIBLE
                        }
                    }
                else -> {
                    binding.promoButton.visibility = View.INVISIBLE
                }
            }
        }
        // здесь обрабатываем нажатие
        binding.promoButton.setOnClickListener(ClickListener(0, this))
    }


    override fun onViewDestroyed() {
    }

    /**
     * Called once at setup and again after each denoiser toggle; the drawable is chosen from
     * isDenoiserOn() rather than from the value just written.
     */
    fun updateDenoiserIcon() {
        val isEnabled = viewModel.isDenoiserOn()
        val drawableId =
            if (isEnabled) R.drawable.svg_denoiser_a else R.drawable.svg_denoiser_d
        binding.denoiserImage.setImageResource(drawableId)
    }

    /**
     * Same pattern as the denoiser: the icon comes from isSuperBoostOn(), which is re-read after
     * formulaType changes.
     */
    fun updateSuperBoostIcon() {
        val superBoostOn = viewModel.isSuperBoostOn()
        val drawableId =
            if (superBoostOn) R.drawable.svg_super_boost_a else R.drawable.svg_super_boost_d
        binding.superBoostImage.setImageResource(drawableId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
