/*
 * Kotlin one-argument callback that takes the profile picked on the hearing aid screen, stores it
 * on the fragment and then asks the fragment to request audio recording.
 */
package app.hearingaid.profile;

import com.evnovio.belraro.gui.activities.main.hearingAid.HearingAidFragment;
import com.evnovio.belraro.models.profile.Profile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Applies a profile selected on the hearing aid screen to the host fragment.
 */
public final class HearingAidProfileSelector extends Lambda<Unit> implements Function1<Profile, Unit> {
  public final HearingAidFragment fragment;

  public HearingAidProfileSelector(HearingAidFragment fragment) {
    // Arity 1 matches Function1.
    super(1);
    this.fragment = fragment;
  }

  @Override
  public Unit invoke(Profile profile) {
    // The profile is stored before the request, so the fragment already holds it when the request
    // runs.
    fragment.profile = profile;
    fragment.requestRecordAudio();
    return Unit.INSTANCE;
  }
}
