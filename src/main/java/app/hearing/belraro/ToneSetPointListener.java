/*
 * Replays the tone at the first frequency from the stored lastPoint balance, routed to both ears
 * or to one ear according to the ears the profile tests.
 */
package app.hearing.belraro;

import android.view.View;

import com.evnovio.belraro.models.profile.Profile;

import belraro.audio.ToneFader;

public final class ToneSetPointListener implements View.OnClickListener
{
	public final BelraroTestFragment fragment;

	public ToneSetPointListener(BelraroTestFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// The final else catches every value other than BOTH and ONLY_LEFT, so any such value
		// plays on the right side.
		if (fragment.profile.getTestEar() == Profile.TestedEars.BOTH)
		{
			fragment.toneGenerator.play(BelraroTestFragment.FREQUENCIES_HZ[0], 2, fragment.lastPoint.x, fragment.lastPoint.y, ToneFader.Side.BOTH);
		}
		else if (fragment.profile.getTestEar() == Profile.TestedEars.ONLY_LEFT)
		{
			fragment.toneGenerator.play(BelraroTestFragment.FREQUENCIES_HZ[0], 2, fragment.lastPoint.x, fragment.lastPoint.y, ToneFader.Side.LEFT);
		}
		else
		{
			fragment.toneGenerator.play(BelraroTestFragment.FREQUENCIES_HZ[0], 2, fragment.lastPoint.x, fragment.lastPoint.y, ToneFader.Side.RIGHT);
		}
	}
}
