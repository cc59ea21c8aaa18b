/*
 * Loads two alarm sounds into a SoundPool of up to three streams and plays them on request; init
 * must run first, because until then pool is null, and it returns this so calls can be chained.
 */
package cn.jalritro.fish.common.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.jalritro.fish.R;

public class SoundPoolHelper {

	int fishid, reachId;
	SoundPool pool;

	public SoundPoolHelper init(Context context) {
		pool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
		fishid = pool.load(context, R.raw.fish_alarm, 0);
		reachId = pool.load(context, R.raw.reach, 1);

		return this;
	}

	public void soundFish() {
		// Plays at full volume on both sides, with no loop and at normal speed; the reach sound
		// uses priority 1 instead of 0.
		pool.play(fishid, 1, 1, 0, 0, 1);
	}

	public void soundReach() {
		pool.play(reachId, 1, 1, 1, 0, 1);
	}
}
