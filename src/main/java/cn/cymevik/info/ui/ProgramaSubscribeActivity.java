/*
 * Lets the user toggle which columns are subscribed by editing the shared list in YzzApp in place.
 * The first column is left out of the screen and can't be changed here. When the screen stops, it
 * calls the listener that NewsFragment registered to rebuild the tabs, then saves the list to the
 * database on a background thread.
 */
package cn.cymevik.info.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.adapter.ProgramaSubscribeAdapter;
import cn.cymevik.info.api.YzzDB;
import cn.cymevik.info.bean.Programa;

import java.util.List;

public class ProgramaSubscribeActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    ProgramaSubscribeAdapter adapter;
    List<Programa> allPrograma;
    YzzApp app;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programa_subcribe);
        initView();
    }

    public void initView() {
        final ListView lvPrograma = (ListView) this.findViewById(R.id.lv_ps_pragrama);
        lvPrograma.setOnItemClickListener(this);
        app = (YzzApp) getApplication();
        allPrograma = app.getAllPrograma();
        // The adapter sees a subList view without the first entry, so each row position is one
        // less than its list index.
        adapter = new ProgramaSubscribeAdapter(this, allPrograma.subList(1, allPrograma.size()));
        lvPrograma.setAdapter(adapter);
        findViewById(R.id.ibn_setting_back).setOnClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Example: row 0 maps to allPrograma.get(1). Status 1 becomes 0, and any other value
        // becomes 1.
        final Programa mPrograma = allPrograma.get(position + 1);
        if (mPrograma.getStatus() == 1) {
            mPrograma.setStatus(0);
        } else {
            mPrograma.setStatus(1);
        }
        adapter.resetData(allPrograma.subList(1, allPrograma.size()));
    }

    public void saveStatus() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                YzzDB.updatePrograma(ProgramaSubscribeActivity.this, allPrograma);
            }
        }.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A listener must already be registered with YzzApp. The tabs are rebuilt from the edited
        // objects before the save thread starts.
        app.getUpdateSubscribeListener().updateUI();
        saveStatus();
    }

    @Override
    public void onClick(final View v) {
        finish();

    }

    public interface UpdateSubscribeStatusInter {
        void updateUI();
    }
}
