package app.hearingaid.profile;

import com.evnovio.belraro.gui.activities.main.hearingAid.HearingAidFragment;
import com.evnovio.belraro.gui.activities.main.hearingAid.HearingAidFragmentCallbacks;
import com.evnovio.belraro.models.profile.Profile;

import l.q.a.l_2;
import l.q.b.h_2;

/**
 * Applies a profile selected on the hearing aid screen to the host fragment.
 */
public final class HearingAidProfileSelector extends h_2 implements l_2<Profile, l.l_2> {
  public final HearingAidFragmentCallbacks this$0;

  public HearingAidProfileSelector(HearingAidFragmentCallbacks carouselController) {
    super(1);
    this.this$0 = carouselController;
  }

  @Override
  public l.l_2 invoke(Profile profile) {
    // Stores the profile on the fragment before calling requestRecordAudio, so the fragment
    // already holds it when that call proceeds.
    HearingAidFragment fragment = this.this$0.this$0;
    fragment.profile = profile;
    fragment.requestRecordAudio();
    return l.l_2.a;
  }
}
