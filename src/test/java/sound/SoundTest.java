/*
 * Checks that with sound turned off in the settings, a created Sound ignores play, setLocation and
 * fadeOut and is not playing. It also checks that a SoundHandle has no buffer, and that the
 * SoundManager plays nothing and keeps no current sound.
 */
package sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.settings.StarfarerSettings;

import org.junit.Test;

public class SoundTest {
	
	@Test
	public void withSoundOffEverythingIsSilent() {
		StarfarerSettings.setSoundEnabled(false);
		Sound effect = new SoundSpec("sounds/fx/ui/wr_select_target01.ogg", 1f, 1f).createSound();
		effect.play(1f, 1f, 0f, 0f, 200f, 0f, 0f, 0f);
		effect.setLocation(10f, 10f);
		effect.fadeOut(1f);
		assertFalse(effect.isPlaying());
		
		SoundHandle track = new SoundHandle("sounds/none.ogg");
		assertNull(track.getBuffer());
		SoundManager.getInstance().play(0, track);
		assertFalse(SoundManager.getInstance().isPlaying());
		assertNull(SoundManager.getInstance().getCurrentSound());
	}
}
