package belraro.audio;

import app.brararen.AppUtils;

/**
 * One steady tone at a time for the staircase test: the frequency AppUtils.FREQUENCIES_HZ[index]
 * in one ear, db decibels below full scale, through ToneFader until stop().
 */
public class TonePlayer
{
	// ToneFader's level range: level0 = 1 + db / RANGE_DB plays db below full scale
	public static final double RANGE_DB = 100.0;

	public final ToneFader fader = new ToneFader(RANGE_DB, 0.0);
	public ToneResult current;

	public void start(int index, ToneGenerator.Ear ear, double db)
	{
		current = new ToneResult(index, ear, db);
		// a length of 0 plays until stop()
		fader.play(AppUtils.FREQUENCIES_HZ[index], 0, 0.0, 1.0 + db / RANGE_DB,
				ear == ToneGenerator.Ear.LEFT ? ToneFader.Side.LEFT : ToneFader.Side.RIGHT);
	}

	/**
	 * Stops the tone and returns it, or null when none was playing.
	 */
	public ToneResult stop()
	{
		ToneResult tone = current;
		current = null;
		fader.stop();
		return tone;
	}
}
