/*
 * Records audio through a native recorder using one state object per recorder state, and every
 * public RecorderApi call is forwarded to the current one (mStateCurrent). The inner state classes
 * share the outer fields: the native recorder, the current MicRecord, the listener and the marker
 * flag. They switch states through setNewState, which also starts or signals BelraroService and
 * posts the new state to LiveData. A recording starts from IDLE, which creates the MicRecord.
 * Saving pauses the native recorder, stores scaled amplitudes and finalizes the record on a
 * background thread, then returns to IDLE. A TimerTask polls the native recorder every 25 ms and
 * reports progress to the listener.
 */
package com.evnovio.belraro.ndk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.player.api.RecorderApi;
import app.recording.RecordFinalizeTask;
import app.recording.RecordsRepository;
import app.audio.callbacks.RecordsStore;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.service.BelraroService;
import com.evnovio.petralex.Tick;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import static app.player.api.RecorderApi.RecorderState.IDLE;
import static app.player.api.RecorderApi.RecorderState.PAUSED;
import static app.player.api.RecorderApi.RecorderState.RECORDING_TO_BUFFER;
import static app.player.api.RecorderApi.RecorderState.RECORDING_TO_FILE;

public final class BelraroRecorder implements RecorderApi
{

	private static final String       TAG     = BelraroRecorder.class.getSimpleName();
	private              Timer        mProgressTimer;
	/**
	 * Replaced with a new UiUpdaterTask before each scheduling, because a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	private              TimerTask    mUpdateTask;
	private              INdkRecorder mRecorder;
	/**
	 * Created only when a recording starts from IDLE, so the save paths, the updater task and
	 * checkBoundsOrFinish need a prior start.
	 */
	private MicRecord                mCurrentRecord;
	
	private HashMap<RecorderState, IState> mStates;
	private MutableLiveData<RecorderState>               mStateLive   = new MutableLiveData<>();
	private RecorderListener               mListener;
	private RecordsStore              mRecordsRepository;
	private IState mStateCurrent;
	/**
	 * Set by addMarker and cleared by the next 100 ms poll in UiUpdaterTask, which reports that
	 * poll's level as -1.
	 */
	private boolean mIsMarked = false;
	
	/**
	 * Builds one instance of each of the four states, keyed by the RecorderState it reports, and
	 * starts in IDLE; no updater task is scheduled yet.
	 */
	public BelraroRecorder(INdkRecorder recorder, RecordsStore recordsRepository)
	{
		mProgressTimer = new Timer();
		mUpdateTask = new UiUpdaterTask();
		mRecorder = recorder;
		mRecordsRepository = recordsRepository;
		mStates = new HashMap<>();
		
		IState state = new StateIdle();
		mStates.put(state.getState(), state);
		
		state = new StateRecordingToBuffer();
		mStates.put(state.getState(), state);
		
		state = new StateRecordingToFile();
		mStates.put(state.getState(), state);
		
		state = new StatePaused();
		mStates.put(state.getState(), state);

		mStateCurrent = mStates.get(IDLE);
	}
	
	//------------------- interface ----------------------
	@Override
	public RecorderState getState()
	{
		return mStateCurrent.getState();
	}
	
	@Override
	public long getProgress()
	{
		return mStateCurrent.getProgress();
	}
	
	@Override
	public void setListener(RecorderListener listener)
	{
		// Every state stores the listener in the shared outer field, so the listener survives
		// state changes.
		mStateCurrent.setListener(listener);
	}
	
	@Override
	public boolean startRecordToBuffer()
	{
		Log.d("recording", "startRecordToBuffer:" + this.getClass().getSimpleName());
		return mStateCurrent.startRecordToBuffer();
	}
	
	@Override
	public boolean resumeRecorder()
	{
		return mStateCurrent.resumeRecorder();
	}
	
	@Override
	public boolean routeRecordToFile()
	{
		return mStateCurrent.routeRecordToFile();
	}
	
	public void saveRecord()
	{
		mStateCurrent.saveRecord();
	}
	
	@Override
	public void saveRecord(String title)
	{
		mStateCurrent.saveRecord(title);
	}
	
	@Override
	public byte[] getRecentAmplitudes()
	{
		return mStateCurrent.getRecentAmplitudes();
	}
	
	@Override
	public long addMarker()
	{
		return mStateCurrent.addMarker();
	}
	
	@Override
	public boolean pauseRecorder()
	{
		return mStateCurrent.pauseRecorder();
	}

	public LiveData<RecorderState> state()
	{
		return mStateCurrent.state();
	}

	@Override
	public boolean stopRecorder()
	{
		return mStateCurrent.stopRecorder();
	}
	
	/**
	 * Stops the updater and pauses the native recorder before the full amplitude history is read
	 * and the native save runs. The current state stays in place until the async callback switches
	 * to IDLE.
	 */
	private void saveRecordInternal()
	{
		stopProgressUpdater();
		mRecorder.pauseRecorder();
		saveAmplitudes();
		mRecorder.saveRecord();
		handleSaveRecordAsync(mCurrentRecord);
	}
	/**
	 * Scales the whole native amplitude history with scaleAmplitude and stores it on the current
	 * record.
	 */
	private void saveAmplitudes()
	{
		float[] src = mRecorder.getAllAmplitudes();
		byte[] data = new byte[src.length];
		for (int i = 0; i < src.length; i++)
		{
			data[i] = scaleAmplitude(src[i]);
		}
		mCurrentRecord.setAmplitudes(data);
	}
	
	private byte[] scaleAllAmplitudes(float[] src)
	{
		byte[] data = new byte[src.length];
		for (int i = 0; i < src.length; i++)
		{
			data[i] = scaleAmplitude(src[i]);
		}
		return data;
	}
	
	/**
	 * Negative input maps to -1. Otherwise the value is scaled by 127 and truncated, and zero is
	 * raised to 1, so silence never reads as 0. For example, 0.5 gives 63 and 0.004 gives 0.508,
	 * which truncates to 0 and becomes 1.
	 */
	private byte scaleAmplitude(float src)
	{
		byte result;
		if(src < 0)
		{
			result = -1;
		}
		else
		{
			result = (byte) (src * 127);
			if(result == 0)
			{
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * The listener is told saving has started. Success and failure both return the recorder to
	 * IDLE before notifying the listener.
	 */
	private void handleSaveRecordAsync(MicRecord record)
	{
		if(mListener != null)
		{
			mListener.startSavingRecord();
		}
		RecordsStore.ResultCallback callback = new RecordsStore.ResultCallback()
		{
			@Override
			public void onSuccess()
			{
				setNewState(IDLE);
				if(mListener != null)
				{
					mListener.onSavedSuccess();
				}
			}
			
			@Override
			public void onFail()
			{
				setNewState(IDLE);
				if(mListener != null)
				{
					mListener.onSavedFailed();
				}
			}
		};
		// The cast requires the injected store to be a RecordsRepository, or a ClassCastException
		// is thrown. requireNonNull then fails fast on null.
		RecordsRepository repository = (RecordsRepository) mRecordsRepository;
		Objects.requireNonNull(repository);
		// the record is finalized and stored on a background thread
		new Thread(new RecordFinalizeTask(repository, record, callback)).start();
	}
	
	/**
	 * Each start gets a fresh MicRecord whose path comes from the repository held by MediaManager,
	 * not from mRecordsRepository. Returns the native start result.
	 */
	private boolean startRecordToBufferInternal()
	{
		Log.d("recording", "startRecordToBufferInternal:" + this.getClass().getSimpleName());
		mCurrentRecord = new MicRecord();
		RecordsRepository repository = (RecordsRepository) MediaManager.INSTANCE.getRecordsRepository();
		String path = repository.getTempRecordPath();
		Log.d("recording", "TEMP_PATH: "+ path);
		mCurrentRecord.setPath(path);
		return mRecorder.startRecordToBuffer();

	}

	/**
	 * On resume the previous task is cancelled first. The new task first runs after 500 ms, then
	 * every 25 ms.
	 */
	private void startProgressUpdater(boolean isResumed)
	{
		if(isResumed)
		{
			stopProgressUpdater();
		}
		mUpdateTask = new UiUpdaterTask();
		/** schedule timer */
		mProgressTimer.scheduleAtFixedRate(mUpdateTask, 500, 25);
	}
	
	/**
	 * Static, so the poll count is shared by every instance and carries over between updater
	 * tasks.
	 */
	private static int counter = 0;
	private void stopProgressUpdater()
	{
		mUpdateTask.cancel();
		if(mListener != null)
		{
			mListener.stopProgress();
		}
	}



	/**
	 * IDLE and PAUSED broadcast command 4 to the service. Both recording states start
	 * BelraroService with command 2. From API 26 on, this has to be a foreground-service start.
	 * Observers of mStateLive are told after the switch.
	 */
	private void setNewState(RecorderState newState)
	{
		mStateCurrent = mStates.get(newState);
		if(newState == IDLE || newState == PAUSED)
		{
			Intent intent = new Intent("Action.Stop.Belraro.Service");
			intent.putExtra("Commands", 4);
			ExtApplication.getAppContext().sendBroadcast(intent);
		}
		else
		if(newState == RecorderState.RECORDING_TO_FILE || newState == RecorderState.RECORDING_TO_BUFFER)
		{
            Context context = ExtApplication.getAppContext();
            Intent intent = new Intent(context, BelraroService.class);
            intent.putExtra("Commands", 2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                // Pre-O behavior.
                context.startService(intent);
            }
		}
		// postValue delivers to observers later on the main thread, while getState already
		// reflects the new state.
		mStateLive.postValue(newState);
	}
	
	/****************************************************/
	/****************** Inner class *********************/
	/****************************************************/
	public interface IState extends RecorderApi
	{
		void setState(IState state);
		/**
		 * Called by UiUpdaterTask on every run, whatever the state.
		 */
		void checkBoundsOrFinish();
		void saveRecord();
		LiveData<RecorderState> state();
	}
	
	/**
	 * Default behaviour for any state: transitions return false, saves do nothing, progress is 0
	 * and amplitudes are empty. addMarker is the exception and works in every state.
	 */
	public abstract class ABaseState implements IState
	{
		private ABaseState()
		{
		}

		@Override
		public abstract RecorderState getState();

		@Override
		public void setListener(RecorderListener listener)
		{
			mListener = listener;
		}
		
		@Override
		public long getProgress()
		{
			return 0;
		}
		
		@Override
		public boolean startRecordToBuffer()
		{
			return false;
		}
		
		@Override
		public boolean resumeRecorder()
		{
			return false;
		}
		
		@Override
		public boolean routeRecordToFile()
		{
			return false;
		}
		
		@Override
		public void saveRecord()
		{
		}
		
		@Override
		public void saveRecord(String title)
		{
		}
		
		@Override
		public byte[] getRecentAmplitudes()
		{
			return new byte[0];
		}
		
		@Override
		public long addMarker()
		{
			mIsMarked = true;
			return (long) mRecorder.addMark();
		}
		
		@Override
		public boolean pauseRecorder()
		{
			return false;
		}
		
		@Override
		public void setState(IState state)
		{
			mStateCurrent = state;
		}
		
		@Override
		public LiveData<RecorderState> state()
		{
			return mStateLive;
		}
		
		@Override
		public boolean stopRecorder()
		{
			return false;
		}
		
		@Override
		public void checkBoundsOrFinish()
		{

		}
		
	}
	
	public class StateIdle extends ABaseState {
		
		private StateIdle()
		{
		}
		
		@Override
		public RecorderState getState()
		{
			return IDLE;
		}
		
		@Override
		public boolean startRecordToBuffer()
		{
			Log.d("recording", "startRecordToBuffer:" + getClass().getSimpleName());
			// On failure the native recorder is stopped and false is returned; the state stays IDLE.
			if(!startRecordToBufferInternal())
			{
				mRecorder.stopRecorder();
				return false;
			}
			else
			{
				setNewState(RECORDING_TO_BUFFER);
				startProgressUpdater(false);
				return true;
			}
		}
		
		/**
		 * Starts buffering and then routes to file. If either step fails, the native recorder is
		 * stopped and the state stays IDLE. On success the updater starts before the switch to
		 * RECORDING_TO_FILE.
		 */
		@Override
		public boolean routeRecordToFile()
		{
			boolean result;
			if(startRecordToBufferInternal())
			{
				if(mRecorder.routeRecordToFile())
				{
					result = true;
					startProgressUpdater(false);
					setNewState(RECORDING_TO_FILE);
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
			if(!result)
			{
				mRecorder.stopRecorder();
			}
			return result;
		}
	}
	
	public class StateRecordingToBuffer extends ABaseState
	{
		private StateRecordingToBuffer()
		{
		}

		@Override
		public RecorderState getState()
		{
			return RECORDING_TO_BUFFER;
		}
		
		@Override
		public byte[] getRecentAmplitudes()
		{
			// Only the latest 200 native amplitudes are scaled for display.
			float[] data = mRecorder.getLastAmplitudes(200);
			return scaleAllAmplitudes(data);
		}
		
		@Override
		public boolean routeRecordToFile()
		{
			boolean result;
			if(mRecorder.routeRecordToFile())
			{
				result = true;
				setNewState(RECORDING_TO_FILE);
			}
			else
			{
				
				result = false;
			}
			return result;
		}
		
		@Override
		public boolean stopRecorder()
		{
			mRecorder.stopRecorder();
			setNewState(IDLE);
			stopProgressUpdater();
			if(mListener != null)
			{
				mListener.stopProgress();
			}
			return true;
		}
		
		@Override
		public void saveRecord()
		{
			saveRecordInternal();
		}
		
		@Override
		public void saveRecord(String title)
		{
			mCurrentRecord.setTitle(title);
			saveRecord();
		}
	}
	
	public class StateRecordingToFile extends ABaseState
	{
		/**
		 * 90 * 60 * 1000 = 5,400,000, compared against the record length that UiUpdaterTask copies
		 * from each tick's duration.
		 */
		private final long MAX_DURATION = 90 * 60 * 1000;
		
		private StateRecordingToFile()
		{
		}
		
		@Override
		public RecorderState getState()
		{
			return RECORDING_TO_FILE;
		}
		
		@Override
		public byte[] getRecentAmplitudes()
		{
			float[] data = mRecorder.getLastAmplitudes(200);
			return scaleAllAmplitudes(data);
		}
		
		@Override
		public boolean pauseRecorder()
		{
			mRecorder.pauseRecorder();
			setNewState(PAUSED);
			stopProgressUpdater();
			return true;
		}
		
		@Override
		public boolean stopRecorder()
		{
			mRecorder.stopRecorder();
			setNewState(IDLE);
			stopProgressUpdater();
			return true;
		}
		
		@Override
		public void saveRecord()
		{
			saveRecordInternal();
		}
		
		@Override
		public void saveRecord(String title)
		{
			mCurrentRecord.setTitle(title);
			saveRecord();
		}
		
		@Override
		public void checkBoundsOrFinish()
		{
			// Once the limit is reached, the save goes through the current state, which stops the
			// updater and later switches to IDLE.
			if(mCurrentRecord.getLength() >= MAX_DURATION)
			{
				mStateCurrent.saveRecord();
			}
		}
	}
	
	/**
	 * No updater task runs here, because entering PAUSED already stopped it, so stopRecorder only
	 * stops native recording.
	 */
	public class StatePaused extends ABaseState
	{
		private StatePaused()
		{
		}

		@Override
		public RecorderState getState()
		{
			return PAUSED;
		}
		
		@Override
		public boolean stopRecorder()
		{
			mRecorder.stopRecorder();
			setNewState(IDLE);
			return true;
		}
		
		@Override
		public boolean resumeRecorder()
		{
			// Resuming always returns to RECORDING_TO_FILE, and the updater is restarted with the
			// previous task cancelled. If the native resume fails, the state stays PAUSED.
			if(mRecorder.resumeRecorder())
			{
				setNewState(RECORDING_TO_FILE);
				startProgressUpdater(true);
				return true;
			}
			else
			{
				return false;
			}
		}
		
		@Override
		public byte[] getRecentAmplitudes()
		{
			float[] data = mRecorder.getLastAmplitudes(200);
			return scaleAllAmplitudes(data);
		}
		
		@Override
		public void saveRecord()
		{
			saveRecordInternal();
		}
		
		@Override
		public void saveRecord(String title)
		{
			mCurrentRecord.setTitle(title);
			saveRecord();
		}

	}
	
	/**
	 * Runs on the Timer thread. Only every fourth run polls the native tick, so the record length
	 * and level are refreshed every 4 × 25 = 100 ms.
	 */
	public class UiUpdaterTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			counter++;
			Tick data;
			byte level = 0;
			// The counter goes 1, 2, 3, and on 4 it resets to 0 and polls, so three of every four
			// runs report level 0.
			if(counter == 4)
			{
				counter = 0;
				data = mRecorder.getCurrentTick();
				level = scaleAmplitude(data.getStick());
				mCurrentRecord.setLength((long) data.getDuration());
				// Only a marker yields -1 here; any other negative level is reported as 1, so -1
				// in the level stream means a marker.
				if(mIsMarked)
				{
					level = -1;
				}
				else
				{
					if(level < 0)
					{
						level = 1;
					}
				}
				mIsMarked = false;
			} /* 25 mСек * 4 -> 100мСек*/
			// Checked on every 25 ms run, against the length stored at the last poll.
			mStateCurrent.checkBoundsOrFinish();
			if (mListener != null )
			{
				// Between polls the listener still receives level 0 with the last known length.
				mListener.onProgress((short) level, mCurrentRecord.getLength());
			}

		}
	}

}
