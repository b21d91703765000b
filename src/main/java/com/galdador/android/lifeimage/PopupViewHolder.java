/*
 * Anchored popup menu for the Main screen. onInit inflates the portrait item layout and hides the
 * camera and gallery rows, with their divider lines, on tablet layouts. It sends clicks on the
 * action icons to the Main owner and closes the popup when its blank share row is tapped.
 */
package com.galdador.android.lifeimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.popup.AnchoredPopup;

class PopupViewHolder extends AnchoredPopup implements View.OnClickListener {
    final Main owner;

    public PopupViewHolder(Main owner, final View anchorView) {
        super(anchorView);

        this.owner = owner;
    }


    @Override
    protected void onInit() {
        // anchorView comes from AnchoredPopup and supplies the context used for inflation.
        LayoutInflater layoutInflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup root = null;

        // The layout is inflated with no parent, so the root is not attached anywhere until
        // setContentView.
        root = (ViewGroup) layoutInflater.inflate(R.layout.pop_items_port, null);

        setContentView(root);

        LinearLayout cameraLayout = (LinearLayout) root.findViewById(R.id.action_c_and_v);
        ImageView cameraLine = (ImageView) root.findViewById(R.id.action_c_and_v_line);
        
    	LinearLayout galleryLayout = (LinearLayout) root.findViewById(R.id.action_g_and_t);        
    	ImageView galleryLine = (ImageView) root.findViewById(R.id.action_g_and_t_line);


    	// These four views are used without null checks, so the layout must contain all of them
    	// when the tablet layout is active.
    	if (LayoutController.isTabletLayout()) {
      	cameraLayout.setVisibility(View.GONE); 
      	cameraLine.setVisibility(View.GONE);
      	galleryLayout.setVisibility(View.GONE);    	
      	galleryLine.setVisibility(View.GONE);
    	}

        ImageView view = null;

        // Each action icon is wired only if the layout has it, so a layout may leave any of them
        // out; the owner must be a View.OnClickListener.
        view = (ImageView) root.findViewById(R.id.action_camera);
        if (view != null) {
            view.setOnClickListener(owner);
        }

        view = (ImageView) root.findViewById(R.id.action_photo);
        if (view != null) {
            view.setOnClickListener(owner);
        }

        view = (ImageView) root.findViewById(R.id.action_video);
        if (view != null) {
            view.setOnClickListener(owner);
        }

        view = (ImageView) root.findViewById(R.id.action_text);
        if (view != null) {
            view.setOnClickListener(owner);
        }
        
        
        view = (ImageView) root.findViewById(R.id.action_blank);
        if (view != null) {
            view.setOnClickListener(owner);
        }

        view = (ImageView) root.findViewById(R.id.action_header);
        if (view != null) {
            view.setOnClickListener(owner);
        }

        view = (ImageView) root.findViewById(R.id.share_list_blank);
        if (view != null) {
            view.setOnClickListener(new PopupItemClickListener(this));
        }

    }

    /**
     * Clicks routed to the popup itself just close it.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
