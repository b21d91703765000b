/*
 * Represents a calendar item on an album page whose timestamp is saved to and restored from
 * ObjInfo XML. It also holds a label and an icon path that defaults to date_3.png under the app's
 * image directory.
 */
package co.torvalor.layoutmgr;

import android.app.Activity;

import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;

public class CalendarLayoutItem
extends LayoutItem {
    private String name;
    private String iconPath = String.valueOf(App.lifeImageDir) + "/date_3.png";
    private long timestamp;
    private boolean loaded = false;

    public CalendarLayoutItem() {
        if (displayItem != null) {
            displayItem.setType("Calendar");
        }
    }

    @Override
    public LayoutItem copy() {
        CalendarLayoutItem calendarLayoutItem = (CalendarLayoutItem)super.copyTo(new CalendarLayoutItem());
        if (calendarLayoutItem == null || !(calendarLayoutItem instanceof CalendarLayoutItem)) {
            return calendarLayoutItem;
        }
        // Copies the label and icon path onto the instance filled by copyTo.
        calendarLayoutItem.name = this.name;
        calendarLayoutItem.iconPath = this.iconPath;
        return calendarLayoutItem;
    }

    @Override
    public String toXml(AlbumPageLayout albumPageLayout) {
        if (this.objInfo == null) {
            this.objInfo = new ObjInfo();
        }
        if (this.objInfo == null) {
            return null;
        }
        // Writes the base fields, tags the record as CALENDAR and stores the timestamp. A
        // serialization failure returns null.
        this.writeBase(albumPageLayout);
        this.objInfo.setType(ObjType.CALENDAR);
        this.objInfo.setTimeStamp(this.timestamp);
        try {
            String string = this.objInfo.toXml();
            return string;
        }
        catch (Exception e) {
            return null;
        }
    }

    public void attachActivity(Activity activity, AlbumPageLayout albumPageLayout) {
    }

    @Override
    public void init(AlbumPageLayout albumPageLayout, ObjInfo objInfo) {
        if (objInfo == null) {
            return;
        }
        // A null ObjInfo leaves the item unchanged; otherwise the base fields and the timestamp
        // are restored.
        this.readBase(albumPageLayout, objInfo);
        this.timestamp = objInfo.getTimeStamp();
    }

    @Override
    public void setLabel(String string) {
        this.name = string;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    public void reset() {
    }
}
