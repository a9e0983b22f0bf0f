/*
 * A base fragment with default hooks: reRequest replaces the contents of the arguments with a new
 * bundle, activity results are passed to each non-null child fragment, back reports false, and
 * stopRequest does nothing.
 */
package elnenia.com.fxmobile.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

public class BaseFragment extends Fragment {
    public void reRequest(Bundle bundle){
        Bundle arguments = getArguments();
        // Acts only when both bundles exist; a fragment without arguments is left as it is.
        if(arguments != null&&bundle!=null) {
            arguments.clear();
            arguments.putAll(bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //分发到子Fragment中去
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for(Fragment fragment : fragments){
            if(fragment!=null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean back(){
        return false;
    }
    public void stopRequest(){}
}
