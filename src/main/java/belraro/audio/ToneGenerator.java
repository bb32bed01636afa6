/*
 * Plays one test tone into a single ear, with its frequency taken from AppUtils.FREQUENCIES_HZ by
 * index. The tone rises from about -100 dB to full scale over 12 seconds and then holds for 3.
 * When the thread stops, it reports the level reached in dB: onLevelChanged if it was interrupted,
 * or onLevelConfirmed if it ran the full 15 seconds. The report goes through CallbackHandler on
 * the constructing thread's looper or the main looper, or is a direct call on the audio thread if
 * neither looper is found.
 */
package belraro.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.brararen.AppUtils;

import com.evnovio.belraro.gui.extended.ExtApplication;

public class ToneGenerator
{
	public PlayThread playThread;
	public ToneCallback listener;
	public Handler handler;
	public int sampleRate;

	public enum Ear
	{
		LEFT,
		RIGHT
	}

	public static interface ToneCallback
	{
		// the tone was interrupted at this level
		void onLevelChanged(int frequencyIndex, double level, ToneGenerator.Ear ear);

		// the tone rose to its end
		void onLevelConfirmed(int frequencyIndex, double level, ToneGenerator.Ear ear);
	}

	public ToneGenerator(ToneCallback listener)
	{
		this.listener = listener;

		Looper looper = Looper.myLooper();
		if (looper != null)
			handler = new CallbackHandler(looper);
		else
		{
			looper = Looper.getMainLooper();
			if (looper != null)
				handler = new CallbackHandler(looper);
			else
				handler = null;
		}

		// sampleRate has to be set here, before any PlayThread exists, because PlayThread computes
		// totalSamples from it when the thread object is created.
		sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}

	public class PlayThread extends Thread
	{
		public double frequency;

		/**
		 * Fifteen seconds of samples, for example 720000 at 48000 Hz.
		 */
		public int totalSamples = sampleRate * 15;
		public int toneIndex = 0;
		public ToneGenerator.Ear ear;
		public final static int DEFAULT_FLAG = 0;

		public PlayThread(int toneIndex, ToneGenerator.Ear ear)
		{
			// toneIndex must be a valid index into FREQUENCIES_HZ, or the lookup below throws
			// while the thread is being constructed.
			if (ear == null)
				throw new IllegalArgumentException("argument ears = null");
			this.toneIndex = toneIndex;
			this.frequency = AppUtils.FREQUENCIES_HZ[toneIndex];
			this.ear = ear;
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
			// If the track cannot be initialised, it is released and the thread ends without any
			// callback.
			if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
			{
				audioTrack.release();
				return;
			}

			audioTrack.play();

			int blockLength = 512 * 2;
			short audioData[] = new short[blockLength];

			// dx spreads the rise over totalSamples minus three seconds, so the level reaches 1.0
			// after 12 seconds and stays there for the last 3.
			double dx = 1.0 / (totalSamples - sampleRate * 3);
			double level = 0;
			double twoPi = 2.0 * Math.PI;
			int n = 0;
			short leftSample = 0;
			short rightSample = 0;

			while (n < totalSamples && !isInterrupted())
			{
				for (int i = 0; i < blockLength; i += 2)
				{
					n++;
					if (level < 1.0)
					{
						level += dx;
						if (level > 1.0)
							level = 1.0;
					}
					double value = Math.sin(twoPi * frequency * n / sampleRate) * Short.MAX_VALUE;
					// The level maps onto a 100 dB span. A level of 0.5 gives (0.5 - 1) * 100 =
					// -50 dB and a gain of 10^(-2.5), about 0.0032, while 1.0 gives 0 dB.
					double gain = Math.pow(10, ((level - 1.0) * 100) / 20);
					short valueShort = (short) (value * gain);
					// Only the chosen ear is written. The other channel stays 0 because leftSample and rightSample
					// both start at 0.
					if (ear == ToneGenerator.Ear.LEFT)
						leftSample = valueShort;
					if (ear == ToneGenerator.Ear.RIGHT)
						rightSample = valueShort;
					audioData[i] = leftSample;
					audioData[i + 1] = rightSample;
				}
				audioTrack.write(audioData, 0, blockLength);
			}
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.release();

			// The message's what is 1 for an interrupted tone and 0 otherwise, and the index, dB
			// level and ear are packed into an array that CallbackHandler unpacks in that order.
			// isInterrupted() is still true here because checking it does not clear the flag.
			if (handler != null)
				handler.obtainMessage(isInterrupted() ? 1 : 0, new Object[]{Integer.valueOf(toneIndex), Double.valueOf((level - 1.0) * 100), ear}).sendToTarget();
			else if (listener != null)
			{
				if (isInterrupted())
					listener.onLevelChanged(toneIndex, (level - 1.0) * 100, ear);
				else
					listener.onLevelConfirmed(toneIndex, (level - 1.0) * 100, ear);
			}
		}
	}

	public class CallbackHandler extends Handler
	{
		public CallbackHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message message)
		{
			if (listener == null)
				return;
			Object[] callbackArgs = (Object[]) message.obj;
			int toneIndex = (Integer) callbackArgs[0];
			double dBLevel = (Double) callbackArgs[1];
			ToneGenerator.Ear ear = (ToneGenerator.Ear) callbackArgs[2];
			if (message.what == 1)
				listener.onLevelChanged(toneIndex, dBLevel, ear);
			else
				listener.onLevelConfirmed(toneIndex, dBLevel, ear);
		}
	}
}
