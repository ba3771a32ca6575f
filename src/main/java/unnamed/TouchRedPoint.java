package unnamed;

import com.obtezo.zuoyeshenqi.afanti.utils.LittleRedPointBase;

/**
 * A parent red point with no state of its own: it is shown while any child is shown, so it goes
 * away once every child has been touched.
 */
public class TouchRedPoint extends LittleRedPointBase {

    public TouchRedPoint(Straterty strategy) {
        super(strategy);
    }

    @Override
    protected boolean computeVisible() {
        for (LittleRedPointBase child : getChildren()) {
            if (child.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Showing or hiding a parent shows or hides all its children. */
    @Override
    public void setVisible(boolean show) {
        for (LittleRedPointBase child : getChildren()) {
            child.setVisible(show);
        }
        refresh();
        refreshParents();
    }

    @Override
    protected void store(boolean show) {
        // The state comes from the children only.
    }
}
