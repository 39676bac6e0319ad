package org.cocos2dx.cpp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * One province of assets/province.json, read by Gson: its name and its cities, each with its
 * areas. The field names match the JSON keys.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * The province wheel of the address picker shows the name.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        /**
         * May be null or empty when the city has no areas.
         */
        public List<String> getArea() {
            return area;
        }
    }
}
