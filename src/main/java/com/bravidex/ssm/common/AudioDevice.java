package com.bravidex.ssm.common;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Wraps one streaming AudioTrack. Playback starts before the first write that would not fit in
 * what is left of one minimum buffer, so the buffer fills first and a blocking write never waits
 * on a stopped track.
 */
public class AudioDevice {


	
	private final static String TAG = "AudioDevice";
	
	private AudioTrack mAudioTrack = null;
	private int mWrittenBytes = 0;
	private int mBufferSizeInBytes = 0;
	private boolean mPlayed = false; 

	public AudioDevice() {
		
	}

	public AudioDevice(int sampleRateInHz, int channelConfig, int audioFormat) {
		init(sampleRateInHz, channelConfig, audioFormat);
	}
	
	

	/**
	 * The buffer is sized at the platform minimum for the given format. That same size is the
	 * threshold that starts playback in write.
	 */
	public void init(int sampleRateInHz, int channelConfig, int audioFormat) {

		mBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat,
        		mBufferSizeInBytes, AudioTrack.MODE_STREAM);
        
	}
	
	/**
	 * The order is flush, stop, release. Counters and the play flag are reset so that init can set
	 * the device up again. Calling this twice is harmless.
	 */
	public void stop(){
        Log.d(TAG, "[stop] Audio Stopping..");
        if(mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
            mWrittenBytes = 0;
            mBufferSizeInBytes = 0;
            mPlayed = false;
        }
        Log.d(TAG, "[stop] Audio Stopped");
    }
	
	/**
	 * Any exception, including a call before init, is logged and swallowed, so the caller never
	 * sees a failure.
	 */
	public void write(byte[] audioData){
		try {
			if (audioData == null) {
				Log.e(TAG, "[write] audioData is null. return.");
				return;
			} else {
				Log.e(TAG, "[write] audioData is : " + audioData);
			}
			
            // Checked before the write, so playback begins on the first call whose chunk would
            // not fit in the buffer. Example: with a 4096-byte minimum and 1024-byte chunks, play()
            // runs on the fifth call.
            if (!mPlayed && (mWrittenBytes + audioData.length > mBufferSizeInBytes)){
                mPlayed = true;
                mAudioTrack.play();
            }
        	int length  = audioData.length ;
            int iRet = mAudioTrack.write(audioData, 0, length);
            if(iRet != length){
                Log.w(TAG, "[write] Loss Bytes = " + (length - iRet));
            }
            // Only positive counts are added. Error codes are negative and must not lower the
            // total.
            if(iRet > 0){
                mWrittenBytes += iRet;
            }
            else{
                switch(iRet){
                    case AudioTrack.ERROR_INVALID_OPERATION:
                        Log.e(TAG, "[write] Error : AudioTrack.ERROR_INVALID_OPERATION");
                        break;
                    case AudioTrack.ERROR_BAD_VALUE:
                        Log.e(TAG, "[write] Error : AudioTrack.ERROR_BAD_VALUE");
                        break;
                    default:
                        Log.e(TAG, "[write] Error : " + iRet);
                        break;
                }
            }
        }catch(Exception e){
            Log.e(TAG, "[write] Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
	}
}
