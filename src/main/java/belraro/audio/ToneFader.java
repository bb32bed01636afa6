/*
 * Plays a sine tone on a stereo AudioTrack from a background thread, with its gains set in
 * decibels. The constructor fixes two dB ranges: mainLevel scales the overall level and fadeLevel
 * scales the left/right balance. play() builds a FadeThread, sets its target gains and starts it.
 * The gains ramp in over a quarter second, and the tone fades out near its end or when stop() or a
 * new play() interrupts it.
 */
package belraro.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.evnovio.belraro.gui.extended.ExtApplication;

public class ToneFader
{
	final public int sampleRate;
	final public double fadeLevel;
	final public double mainLevel;
	final public int fadeSamples;
	public FadeThread thread;

	public ToneFader(double maxLevel, double relativeLevel)
	{
		// Requires maxLevel above zero and 0 <= relativeLevel <= maxLevel, so mainLevel is never
		// negative. For example, 60 and 20 give a mainLevel of 40 and a fadeLevel of 20.
		if (maxLevel <= 0.0 || relativeLevel < 0.0 || maxLevel < relativeLevel)
			throw new IllegalArgumentException("IllegalArgumentException");

		mainLevel = maxLevel - relativeLevel;
		fadeLevel = relativeLevel;

		sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
		fadeSamples = sampleRate / 4;
	}

	public void play(double frequency, int lengthInSamples, double balance, double level0, Side side)
	{
		// The old thread is only interrupted, not joined, so it plays its own fade-out on its own
		// track while the new tone starts.
		if (thread != null)
			thread.interrupt();

		thread = new FadeThread(frequency, lengthInSamples, side);
		thread.setGains(balance, level0);
		thread.start();
	}

	public enum Side
	{
		LEFT,
		RIGHT,
		BOTH
	}

	public void stop()
	{
		if (thread != null)
		{
			thread.interrupt();
			thread = null;
		}
	}

	public class FadeThread extends Thread
	{
		public Side side;
		public double frequency;
		public double leftGain = 0;
		public double rightGain = 0;
		public double leftLevel = 0;
		public double rightLevel = 0;
		public double leftStep = 0;
		public double rightStep = 0;
		public int fadeSamplesRemaining = 0;
		public volatile int totalSamples = 0;
		public int currentSample;

		// lengthInSamples is clipped if too high number
		public FadeThread(double frequency, int lengthInSamples, Side side)
		{
			this.side = side;
			this.frequency = frequency;

			// The length is multiplied by the sample rate, so at 48000 Hz a length of 3 gives
			// 144000 samples. Zero, negative values and values above Integer.MAX_VALUE /
			// sampleRate (44739 at 48000 Hz) use Integer.MAX_VALUE instead, which keeps the
			// product from overflowing.
			totalSamples = lengthInSamples >= 1 && lengthInSamples <= (Integer.MAX_VALUE / ToneFader.this.sampleRate) ? lengthInSamples * ToneFader.this.sampleRate : Integer.MAX_VALUE;
		}

		public void setGains(double balance, double level0)
		{
			double leftGainSave = 0.0;
			double rightGainSave = 0.0;
			switch (side)
			{
				case LEFT:
					leftGainSave = 1.0;
					break;
				case RIGHT:
					rightGainSave = 1.0;
					break;
				case BOTH:
					// With BOTH, a positive balance lowers the left channel and a negative balance
					// lowers the right. With fadeLevel 20 and balance 0.5, the left gain is
					// 10^(-0.5), about 0.32, and the right gain is 1.
					if (balance <= 0.0)
						leftGainSave = 1.0;
					else
						leftGainSave = Math.pow(10, -fadeLevel * balance / 20.0);
					if (balance >= 0.0)
						rightGainSave = 1.0;
					else
						rightGainSave = Math.pow(10, fadeLevel * balance / 20.0);
					break;
			}
			// A level0 of 1 leaves full gain, and lower values cut mainLevel * (1 - level0) dB.
			// With mainLevel 40 and level0 0.5 that is -20 dB, a factor of 0.1.
			leftGain = leftGainSave * Math.pow(10, mainLevel * (level0 - 1.0) / 20.0);
			rightGain = rightGainSave * Math.pow(10, mainLevel * (level0 - 1.0) / 20.0);

			// The levels move linearly from their current values to the new gains over fadeSamples
			// samples. Because they start at 0, the first call fades the tone in.
			leftStep = (leftGain - leftLevel) / fadeSamples;
			rightStep = (rightGain - rightLevel) / fadeSamples;
			fadeSamplesRemaining = fadeSamples;
		}

		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();

			AudioFormat audioFormat = new AudioFormat.Builder()
					.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
					.setSampleRate(sampleRate)
					.build();

			AudioManager audioManager = (AudioManager) ExtApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
			int audioSessionId = audioManager.generateAudioSessionId();

			AudioTrack audioTrack = new AudioTrack(
					audioAttributes,
					audioFormat,
					bufferSize,
					AudioTrack.MODE_STREAM,
					audioSessionId);
			audioTrack.play();

			double twoPi = 2.0 * Math.PI;
			final int blockLength = 512 * 2;
			short audioData[] = new short[blockLength];

			currentSample = 0;

			while (currentSample < totalSamples && !isInterrupted())
			{
				for (int i = 0; i < blockLength; i += 2)
				{
					currentSample++;
					double value = Math.sin(twoPi * frequency * currentSample / sampleRate);
					if (fadeSamplesRemaining > 0)
					{
						leftLevel += leftStep;
						rightLevel += rightStep;
						fadeSamplesRemaining--;
					}
					// In the last fadeSamples samples, the level is multiplied each sample by the
					// share of the fade still left, so it falls faster than linearly and reaches 0
					// on the final sample.
					if (totalSamples - currentSample < fadeSamples)
					{
						leftLevel = leftLevel * (totalSamples - currentSample) / fadeSamples;
						rightLevel = rightLevel * (totalSamples - currentSample) / fadeSamples;
					}
					double value0 = value * Short.MAX_VALUE * leftLevel;
					double value1 = value * Short.MAX_VALUE * rightLevel;
					audioData[i] = (short) (value0);
					audioData[i + 1] = (short) (value1);
				}
				audioTrack.write(audioData, 0, blockLength);
			}

			// fade out after an interrupt instead of stopping abruptly
			if (isInterrupted())
			{
				// isInterrupted() does not clear the flag, so the check above still sees the
				// interrupt. The end is moved fadeSamples past the current sample, and the levels
				// decay to 0 over that span.
				totalSamples = currentSample + fadeSamples;
				while (currentSample < totalSamples)
				{
					for (int i = 0; i < blockLength; i += 2)
					{
						currentSample++;
						double value = Math.sin(twoPi * frequency * currentSample / sampleRate);
						leftLevel = leftLevel * (totalSamples - currentSample) / fadeSamples;
						rightLevel = rightLevel * (totalSamples - currentSample) / fadeSamples;
						double value0 = value * Short.MAX_VALUE * leftLevel;
						double value1 = value * Short.MAX_VALUE * rightLevel;
						audioData[i] = (short) (value0);
						audioData[i + 1] = (short) (value1);
					}
					audioTrack.write(audioData, 0, blockLength);
				}
			}

			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
		}
	}
}
