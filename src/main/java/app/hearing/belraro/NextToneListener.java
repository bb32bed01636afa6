/*
 * Handles the next-tone button of the balance test. It turns the balance point into left and right
 * levels in dB for the current frequency and stores them. Below circle index 7 it moves the circle
 * animations on by one; at 7 it saves both level arrays into the profile and shows a dialog whose
 * OK ends the test through FinishTestListener.
 */
package app.hearing.belraro;

import android.view.View;

import com.evnovio.belraro.R;

import app.profile.ProfileStore;

import androidx.appcompat.app.AlertDialog;

public final class NextToneListener implements View.OnClickListener
{
	public final BelraroTestFragment fragment;

	public NextToneListener(BelraroTestFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.toneGenerator.stop();
		// Vertical balance y sets the base level: y=1 gives 0 dB, y=0 gives -60 dB, and y=0.5
		// gives -30 dB.
		float dB = (1 - this.fragment.balanceView.getBalance().y) * -60f;
		float leftLevel;
		float rightLevel;

		// The ear toward which x leans keeps the base level and the other drops by up to 30 dB:
		// x=0.5 with dB=-30 gives left -45 and right -30, while x=-0.5 gives left -30 and right
		// -45.
		if (this.fragment.balanceView.getBalance().x < 0f)
		{
			leftLevel = dB;
		}
		else
		{
			leftLevel = dB - (this.fragment.balanceView.getBalance().x * 30f);
		}
		if (this.fragment.balanceView.getBalance().x > 0f)
		{
			rightLevel = dB;
		}
		else
		{
			rightLevel = dB + (this.fragment.balanceView.getBalance().x * 30f);
		}
		fragment.leftLevels[fragment.frequencyIndex()] = leftLevel;
		fragment.rightLevels[fragment.frequencyIndex()] = rightLevel;

		if (fragment.circleIndex == 7) // finish
		{
			fragment.profile.addBelraroValues(fragment.leftLevels, fragment.rightLevels);
			ProfileStore.instance.saveProfile(fragment.profile);

			fragment.circleImageViews[fragment.circleIndex].setImageDrawable(fragment.circleAnimationsB[fragment.circleIndex]);
			fragment.circleAnimationsB[fragment.circleIndex].start();

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(fragment.requireActivity());
			dlgBuilder.setTitle(R.string.ad_title_congratulation_bold);
			dlgBuilder.setCancelable(false);
			dlgBuilder.setMessage(R.string.ad_message_congratulation_belraro);
			dlgBuilder.setPositiveButton(R.string.ad_button_ok, new FinishTestListener(fragment));
			dlgBuilder.create().show();
		}
		else
		{
			if (fragment.circleIndex == 0)// first point passed
			{
				fragment.backButton.setVisibility(View.VISIBLE);
				fragment.standardButton.setVisibility(View.VISIBLE);
				// The first measured point becomes lastPoint, the position ToneSetPointListener
				// plays the tone from.
				fragment.lastPoint = fragment.balanceView.getBalance(); // starting point for next step
			}
			fragment.circleImageViews[fragment.circleIndex].setImageDrawable(fragment.circleAnimationsB[fragment.circleIndex]);
			fragment.circleAnimationsB[fragment.circleIndex].start();
			fragment.circleIndex++;
			fragment.circleImageViews[fragment.circleIndex].setImageDrawable(fragment.circleAnimationsA[fragment.circleIndex]);
			fragment.circleAnimationsA[fragment.circleIndex].start();
			if (fragment.circleIndex == 7)
			{
				fragment.nextButton.setText(R.string.btn_text_belraro_next_tone_finish);
			}
			fragment.updateBalance();
		}
	}
}
