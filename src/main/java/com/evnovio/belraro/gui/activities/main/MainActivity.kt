/*
 * Hosts a bottom navigation bar bound to the nav host fragment's controller, so tab taps drive
 * navigation between destinations. A HearingAidViewModel is created here with this activity as its
 * owner.
 */
package com.evnovio.belraro.gui.activities.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.permission.ui.LocalizedActivity
import app.hearingaid.HearingAidViewModel
import com.evnovio.belraro.R
import app.ui.binding.BottomNavBinding

class MainActivity : LocalizedActivity() {
    lateinit var binding: BottomNavBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(HearingAidViewModel::class.java)

        binding = BottomNavBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        // Works only after setContentView, because the nav host fragment is part of the inflated
        // layout; the cast throws if that id is absent.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        binding.bottomNav.setupWithNavController(navController)
    }

}
