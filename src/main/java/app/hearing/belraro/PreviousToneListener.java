/*
 * Handles the back button: stops the tone, plays the B animation on the current circle, steps back
 * one circle, starts its A animation and refreshes the balance.
 */
package app.hearing.belraro;

import android.view.View;

import com.evnovio.belraro.R;

public final class PreviousToneListener implements View.OnClickListener
{
	public final BelraroTestFragment fragment;

	public PreviousToneListener(BelraroTestFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.toneGenerator.stop();
		fragment.circleImageViews[fragment.circleIndex].setImageDrawable(fragment.circleAnimationsB[fragment.circleIndex]);
		fragment.circleAnimationsB[fragment.circleIndex].start();
		fragment.circleIndex--;
		fragment.circleImageViews[fragment.circleIndex].setImageDrawable(fragment.circleAnimationsA[fragment.circleIndex]);
		fragment.circleAnimationsA[fragment.circleIndex].start();
		// At the first circle there is nothing earlier, so the back and standard buttons hide
		// again, undoing what NextToneListener shows after the first point.
		if (fragment.circleIndex == 0)
		{
			fragment.backButton.setVisibility(View.INVISIBLE);
			fragment.standardButton.setVisibility(View.INVISIBLE);
		}
		if (fragment.circleIndex == 6)
		{
			fragment.nextButton.setText(R.string.btn_text_belraro_next_tone);
		}
		fragment.updateBalance();
	}
}
