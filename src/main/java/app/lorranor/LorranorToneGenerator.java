package app.lorranor;

import belraro.audio.ToneFader;
import belraro.audio.ToneGenerator;

/**
 * The lorranor test's tone: one steady sine in one ear through ToneFader until its thread is
 * interrupted. The slider retargets the running thread's frequency (Hz) and startLevel (dB below
 * full scale, -100..0).
 */
public class LorranorToneGenerator extends ToneFader
{
	public static final double RANGE_DB = 100.0;

	public PlaybackThread playbackThread;

	public LorranorToneGenerator()
	{
		super(RANGE_DB, 0.0);
	}

	public void startTone(double frequency, ToneGenerator.Ear ear, double startLevel)
	{
		if (playbackThread != null)
			playbackThread.interrupt();
		// a length of 0 plays until interrupted
		playbackThread = new PlaybackThread(frequency, ear == ToneGenerator.Ear.LEFT ? Side.LEFT : Side.RIGHT);
		playbackThread.setStartLevel(startLevel);
		playbackThread.start();
	}

	public class PlaybackThread extends FadeThread
	{
		private double startLevel;

		public PlaybackThread(double frequency, Side side)
		{
			super(frequency, 0, side);
		}

		public double getStartLevel()
		{
			return startLevel;
		}

		public void setStartLevel(double startLevel)
		{
			this.startLevel = startLevel;
			setGains(0.0, 1.0 + startLevel / RANGE_DB);
		}
	}
}
