/*
 * Looks up a string resource by id through the application's global context.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

public class ResourceUtils {

    public static String getStringById(int id) {

        return LeshangxueApplication.getGlobalContext().getResources().getString(id);
    }
}
