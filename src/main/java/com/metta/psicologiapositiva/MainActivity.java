/*
 * Hosts three tabs, each a fragment replacing the previous one in a single container, and records
 * itself and the shown fragment so other code can reach them statically. Back presses go to the
 * shown fragment first.
 */
package com.metta.psicologiapositiva;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.ralrorio.baseproject.gui.fragments.Tab2Fragment;
import com.ralrorio.baseproject.gui.fragments.Tab3Fragment;
import com.ralrorio.baseproject.gui.fragments.Tab4Fragment;

public class MainActivity extends Activity implements View.OnClickListener {

  public BaseFragment currentFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any fragment exists, since element lookups cast this field to
    // MainActivity.
    CustomApplication.instance.currentActivity = this;
    setContentView(R.layout.activity_main);
    findViewById(R.id.tab2).setOnClickListener(this);
    findViewById(R.id.tab3).setOnClickListener(this);
    findViewById(R.id.tab4).setOnClickListener(this);
    show(new Tab2Fragment());
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tab2:
        show(new Tab2Fragment());
        break;
      case R.id.tab3:
        show(new Tab3Fragment());
        break;
      case R.id.tab4:
        show(new Tab4Fragment());
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // onCreate always shows a fragment, so currentFragment is set here; the activity leaves only
    // when the fragment declines the press.
    if (!currentFragment.onBackPressed()) super.onBackPressed();
  }

  private void show(BaseFragment fragment) {
    currentFragment = fragment;
    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
  }
}
