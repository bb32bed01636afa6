/*
 * Records 16-bit mono microphone audio at 48000 Hz on a background thread and passes each block of
 * 1024 samples to a SamplesListener. If a looper was found at construction, blocks are posted
 * through MicHandler so the listener runs on that looper's thread. Otherwise the listener is
 * called on the recording thread. start() launches one recording thread and stop() interrupts it.
 */
package belraro.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MicRecorder
{
	public MicRecorder()
	{
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new MicHandler(looper);
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				handler = new MicHandler(looper);
			} else {
				handler = null;
			}
		}
	}

	public RecordThread recordThread;

	public void start()
	{
		// A call made while a thread is still held does nothing, so each start/stop pair starts
		// only one recording thread.
		if (recordThread != null)
			return;
		recordThread = new RecordThread();
		recordThread.start();
	}

	public void stop()
	{
		if (recordThread != null)
		{
			// The thread checks for the interrupt only after each read, and then stops and
			// releases the recorder itself. Clearing the field lets start() run again even before
			// the old thread has finished.
			recordThread.interrupt();
			recordThread = null;
		}
	}

	public class RecordThread extends Thread
	{
		public void run()
		{
			int source = MediaRecorder.AudioSource.MIC;
			int sampleRate = 48000;
			int bufferSizeInBytes = 2048;
			AudioRecord audioRecord;
			// The recorder is rebuilt, with no pause between tries, until it initialises or the
			// thread is interrupted.
			do
			{
				audioRecord = new AudioRecord(
						source,
						sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufferSizeInBytes);
				// A recorder that failed to initialise is released before the next try.
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
					audioRecord.release();
			}
			while (audioRecord.getState() != AudioRecord.STATE_INITIALIZED && !isInterrupted());
			// stop() ends the tries too.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
				return;
			audioRecord.startRecording();

			// At 48000 Hz, each block of 1024 samples covers about 21 ms.
			final int blockLength=1024;
			short audioData[] = new short[blockLength];

			while (!isInterrupted())
			{
				// The same array is refilled on every read, so the handler is given a copy, and a
				// listener called here must copy any samples it keeps.
				audioRecord.read(audioData, 0, blockLength);
				if (handler != null)
					handler.obtainMessage(0, audioData.clone()).sendToTarget();
				else if (listener != null)
					listener.onSamples(audioData);
			}
			audioRecord.stop();
			audioRecord.release();
		}
	}

	public Handler handler;
	public SamplesListener listener;

	public interface SamplesListener
	{
		public void onSamples(short[] samples);
	}

	public class MicHandler extends Handler
	{
		public MicHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message message)
		{
			// The listener is read when the message is handled, so if it is cleared after a block
			// was posted, that block is dropped.
			if (listener != null)
				listener.onSamples((short[]) message.obj);
		}
	}
}
