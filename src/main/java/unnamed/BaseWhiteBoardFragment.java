/*
 * Abstract base for white-board fragments: it holds a public board type, which is OneToOne unless
 * setBoardType changes it, and subclasses must implement onExit.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel;

public abstract class BaseWhiteBoardFragment extends Fragment {
    public WhiteBoardSocketModel.WhiteBoardType boardType;

    public BaseWhiteBoardFragment() {
        boardType = WhiteBoardSocketModel.WhiteBoardType.OneToOne;
    }

    public abstract void onExit();

    public void setBoardType(WhiteBoardSocketModel.WhiteBoardType boardType) {
        this.boardType = boardType;
    }
}
