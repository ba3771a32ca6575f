package unnamed;

import android.widget.Button;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;

/**
 * Tap on the action button of a teacher row (ask for tutoring, or notify an offline teacher).
 */
public interface TeacherActionListener {
    void onTrain(Teacher teacher, Button actionButton);
}
