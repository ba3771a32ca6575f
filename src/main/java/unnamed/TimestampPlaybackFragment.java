/*
 * Maps a message timestamp to an int playback offset from startTime; when the current model's
 * timestamp has 16 digits, startTime is scaled by 1000 and the difference divided by 1000.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardPlaybackFragment;

public class TimestampPlaybackFragment extends WhiteBoardPlaybackFragment {

    @Override
    protected int toPlaybackPosition(long msgTimeStamp) {
        String str = String.valueOf(currentModel.getTimestamp());
        if (str.length() == 16) {
            return (int) ((msgTimeStamp - startTime * 1000L) / 1000);
        } else {
            return (int) (msgTimeStamp - startTime);
        }
    }
}
