/*
 * A weather item on an album page that keeps a condition and a temperature. It writes them to
 * ObjInfo XML and reads them back, and also holds a label and a default icon path under the app
 * directory.
 */
package co.torvalor.layoutmgr;

import co.torvalor.data.ItemData;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;

public class WeatherItem extends LayoutItem {
    private String defaultIconPath;
    private String label;
    private ItemData weather;

    public WeatherItem() {
        this.defaultIconPath = App.lifeImageDir + "/default_weather_3.png";
        if (displayItem != null) {
            displayItem.setType("Weather");
        }
    }

    @Override
    public LayoutItem copy() {
        // Adds the label and default icon path on top of what copyTo() fills in.
        WeatherItem weatherItem = (WeatherItem) copyTo(new WeatherItem());
        if (weatherItem != null && (weatherItem instanceof WeatherItem)) {
            weatherItem.label = this.label;
            weatherItem.defaultIconPath = this.defaultIconPath;
        }
        return weatherItem;
    }

    @Override
    public String toXml(AlbumPageLayout layout) {
        if (objInfo == null) {
            objInfo = new ObjInfo();
        }
        if (objInfo != null) {
            writeBase(layout);
            objInfo.setType(ObjType.WEATHER);
            // Condition and temperature are written only when weather data has been loaded or set.
            if (weather != null) {
                objInfo.setCondition(weather.condition);
                objInfo.setTemperature(weather.temperature);
            }
            try {
                return objInfo.toXml();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void init(AlbumPageLayout layout, ObjInfo objInfo) {
        if (objInfo != null) {
            readBase(layout, objInfo);
            // Creates the weather holder on first load and reuses it on later loads.
            if (weather == null) {
                weather = new ItemData();
            }
            weather.condition = objInfo.getCondition();
            weather.temperature = objInfo.getTemperature();
        }
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public void onRelease(AlbumPageLayout layout) {
    }

    public void onDetach() {
    }
}
