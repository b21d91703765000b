/*
 * Supplies the album chooser's rows. Each row is a TextView showing the label at the same
 * position, and its background alternates with row parity. A parallel selections list of
 * ShareState objects carries a busy flag per row, and a busy row gets the highlighted background
 * instead. To move the highlight, callers flip the busy flags and notify the adapter.
 */
package co.torvalor.album2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdador.android.lifeimage.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    Context context;
    List items;
    /**
     * Indexed in step with items; a null list disables highlighting.
     */
    ArrayList selections;
    public AlbumAdapter(Context cxt, List itemList,ArrayList selections) {
        this.context = cxt;
        this.items = itemList;
        this.selections = selections;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Rows are recycled, so every background below is set on each call, not only when the row
    	// is first inflated.
    	if (convertView == null) {
    		convertView = View.inflate(context,R.layout.goto_album_adapter, null);
    	}

    	TextView tv =  (TextView) convertView.findViewById(R.id.go_event);
    	
    	if (position % 2 == 0) 
		{
    		tv.setBackgroundResource(R.drawable.goto_gray_d_line_selecter);
		} 
    	else 
		{
			tv.setBackgroundResource(R.drawable.goto_white_selecter);
		}
    	
    	if (selections != null && ((ShareState) selections.get(position)).busy) {
    		tv.setBackgroundResource(R.drawable.blue_item_selecter);
    	}
    	
    	// Items must be CharSequences; GotoAlbumDialog passes Strings.
    	tv.setText((CharSequence)items.get(position));
    	
        return convertView;
    }
}
