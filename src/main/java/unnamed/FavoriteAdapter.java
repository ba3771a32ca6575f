/*
 * Adapts a note to an expandable list of three fixed groups whose children are computed from the
 * current note on every call. A group with text has that text as child 0, followed by one child
 * per picture. Child views switch between a text line and a picture loaded by the shared image
 * loader from a URL or a local file. Nothing is cached, so every call reflects the note currently
 * in the state holder.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.basicclass.UploadableImage;

/**
 * Shows one note as three groups (题目, 答案, 总结): each group's children are its text (when
 * any) followed by its pictures. The note is read through the state holder on every call, so
 * replacing state.collection and notifying shows another note.
 */
public class FavoriteAdapter extends BaseExpandableListAdapter {
    private static final String[] GROUP_TITLES = {"题目", "答案", "总结"};
    private final Context context;
    /**
     * Shared holder whose collection may be null; while it is, getGroupCount reports no groups.
     */
    private final Collection.CollectionState state;

    public FavoriteAdapter(Context context, Collection.CollectionState state) {
        this.context = context;
        this.state = state;
    }

    private boolean hasText(int group) {
        return !TextUtils.isEmpty(state.collection.getDescription(group));
    }

    @Override
    public int getGroupCount() {
        return state.collection == null ? 0 : GROUP_TITLES.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes a note is present, which holds while the list asks only for children of groups
        // reported by getGroupCount. Example: text plus two pictures gives 1 + 2 = 3.
        return (hasText(groupPosition) ? 1 : 0) + state.collection.getImages(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return GROUP_TITLES[groupPosition];
    }

    /**
     * The text (a String) or a picture (an UploadableImage).
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (hasText(groupPosition)) {
            if (childPosition == 0) {
                return state.collection.getDescription(groupPosition);
            }
            // Steps past the text child: with text present, child 2 becomes index 1, the second
            // picture.
            childPosition--;
        }
        return state.collection.getImages(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group 2, child 5 gives 2005; ids stay distinct only while a group has fewer than 1000
        // children.
        return groupPosition * 1000L + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions rather than content, so they change when text or pictures are
        // added or removed.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.favoriteGroupTitle)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_child, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.favoriteChildText);
        ImageView image = (ImageView) convertView.findViewById(R.id.favoriteChildImage);
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof String) {
            // Both views' visibility is set on each call because a recycled row may last have
            // shown the other kind of child.
            text.setVisibility(View.VISIBLE);
            text.setText((String) child);
            image.setVisibility(View.GONE);
        } else {
            UploadableImage picture = (UploadableImage) child;
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // Uses the uploaded URL when there is one, otherwise the client image name as a local
            // file URI.
            String uri = !TextUtils.isEmpty(picture.getUrl()) ? picture.getUrl() : "file://" + picture.getClientImageName();
            ImageLoader.getInstance().displayImage(uri, image);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report selection.
        return false;
    }
}
