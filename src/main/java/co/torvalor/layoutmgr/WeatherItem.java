package co.torvalor.layoutmgr;

import co.torvalor.data.ItemData;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;

import com.galdador.android.lifeimage.App;

/**
 * Weather widget. Condition and temperature live in an ItemData that loadFrom creates on first
 * load.
 */
public class WeatherItem extends LayoutItem {
    private String defaultIconPath;
    private String label;
    private ItemData weather;

    public WeatherItem() {
        // The icon path is built from App.lifeImageDir as it is at construction.
        this.defaultIconPath = App.lifeImageDir + "/default_weather_3.png";
        if (host != null) {
            host.logEvent("Weather");
        }
    }

    @Override
    public LayoutItem copy() {
        // Label and icon path are copied; the copy's weather stays null until loadFrom runs on it.
        WeatherItem weatherItem = (WeatherItem) copyTo(new WeatherItem());
        if (weatherItem != null && (weatherItem instanceof WeatherItem)) {
            weatherItem.label = this.label;
            weatherItem.defaultIconPath = this.defaultIconPath;
        }
        return weatherItem;
    }

    @Override
    public String toXml(AlbumPageLayout layout) {
        if (info == null) {
            info = new ObjInfo();
        }
        if (info != null) {
            prepareInfo(layout);
            info.setType(ObjType.WEATHER);
            if (weather != null) {
                info.setCondition(weather.condition);
                info.setTemperature(weather.temperature);
            }
            try {
                return info.toXml();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void loadFrom(AlbumPageLayout layout, ObjInfo objInfo) {
        if (objInfo != null) {
            applyInfo(layout, objInfo);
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
