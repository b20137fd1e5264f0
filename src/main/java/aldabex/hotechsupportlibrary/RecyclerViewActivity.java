/*
 * Activity base that calls the abstract afterCreate right after super.onCreate. There a subclass
 * can set its content view and call setRecyclerView, which finds the RecyclerView by id and
 * attaches a new LinearLayoutManager kept in mLayoutManager.
 */
package aldabex.hotechsupportlibrary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewActivity extends AppCompatActivity {
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        afterCreate();
    }

    protected abstract void afterCreate();

    /**
     * Needs the content view already set, or findViewById returns null.
     */
    protected void setRecyclerView(int recyclerViewID) {
        mLayoutManager = new LinearLayoutManager(this);

        recyclerView = (RecyclerView) findViewById(recyclerViewID);
        recyclerView.setLayoutManager(mLayoutManager);
    }
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
