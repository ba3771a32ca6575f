/*
 * Fragment that only inflates the server-answer layout; null is passed as the parent, so the
 * layout root's own layout parameters are not applied.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtezo.zuoyeshenqi.afanti.R;

public class ServerAnswerFragment extends Fragment{

    public ServerAnswerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_server_answer,null,false);

        return v;
    }
}
