/*
 * Screen that shows SimpleList's static list and routes row clicks and the Continue button back to
 * SimpleList. onCreate sets the layout, stops early when SharedFunctions.appIsNotActive() is true,
 * reads the title extra, wires the ListView and button, then loads SimpleList.listOfObjects and
 * showContinueButton through updateData. onResume and onActivityResult register this activity with
 * SharedFunctions, onPause clears it, and camera results are passed to CameraIntend. Back presses
 * are ignored.
 */
package su.lanleto.maxgroup.merchandiser2.activities.simplelist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;

public class SimpleListActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    RowSimpleListAdapter mRowSimpleListAdapter;
    ListView mListView;
    private Button mContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);

        // Returning here leaves the layout shown with no title, adapter or listeners set.
        if (SharedFunctions.appIsNotActive()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        String title = extras.getString("title");
        setTitle(title);

        mListView = (ListView) this.findViewById(R.id.simpleList_listView);
        mListView.setOnItemClickListener(this);

        if (mRowSimpleListAdapter == null){
            mRowSimpleListAdapter = new RowSimpleListAdapter(this, getLayoutInflater());
        }
        mListView.setAdapter(mRowSimpleListAdapter);

        mContinueButton = (Button) findViewById(R.id.button_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled before the callback so a second tap cannot call buttonContinuePress
                // again; nothing in this class re-enables it.
                mContinueButton.setEnabled(false);
                SimpleList.buttonContinuePress();
            }
        });

        updateData();

    }

    private void updateData() {


        List<? extends ObjectOfSimpleList> listOfObjects = SimpleList.listOfObjects;

        mRowSimpleListAdapter.updateData(listOfObjects);

        // The button is only ever hidden, so the flag as read at creation decides its visibility.
        if (!SimpleList.showContinueButton) {
            mContinueButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Кнопка Back отключена
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken from the adapter's own list reference, which stays valid even after
        // SimpleList.itemSelected nulls SimpleList.listOfObjects.
        ObjectOfSimpleList object = mRowSimpleListAdapter.getItemByPosition(position);
        SimpleList.itemSelected(object);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedFunctions.setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedFunctions.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-registers before forwarding because onActivityResult runs before onResume, while the
        // activity is still cleared by onPause.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }

}
