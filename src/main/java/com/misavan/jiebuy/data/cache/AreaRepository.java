/*
 * Loads the province, city and district tree from the bundled area2.json asset into one static
 * TreeItem root shared by every instance. loadFromAssets first empties the root, then reads the
 * whole asset as UTF-8, parses it as a JSON array and hands it to parseAreas. parseAreas builds
 * all three levels in a fresh list and attaches them to the root only at the end. getAreas just
 * returns the root, so it shows an empty tree until a load succeeds; DataManager starts the load
 * lazily when it finds the root has no children.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaRepository {

    /**
     * Static and created once; getAreas always returns this same root, and each load only swaps
     * its children.
     */
    private static TreeItem areas = new TreeItem();


    /**
     * Builds three levels. Only top-level items get a code, taken from "word"; lower levels keep
     * id, name and order only.
     */
    private void parseAreas(JSONArray arrays){
        try {
            // Built aside and attached only at the end, so the root never shows a half-parsed
            // tree.
            List<TreeItem> areeL = new ArrayList<TreeItem>();

            for (int i = 0; i < arrays.length();  i++) {
                JSONObject obj = arrays.getJSONObject(i);
                TreeItem areaL1 = new TreeItem();
                areaL1.setId(obj.getLong("id"));
                areaL1.setText(obj.getString("name"));
                // Each node's "code" is read as a number into order; a non-numeric code throws
                // JSONException and abandons the whole parse.
                areaL1.setOrder(obj.getLong("code"));
                areaL1.setCode(obj.getString("word"));

                // getJSONArray throws when "children" is absent, so every first- and second-level
                // entry needs that key, even if its array is empty; third-level entries never read
                // it.
                JSONArray children = obj.getJSONArray("children");

                List<TreeItem> areaL2 = new ArrayList<TreeItem>();

                for (int j = 0; j < children.length(); j++) {
                    TreeItem areaL2_ = new TreeItem();
                    JSONObject obj2 = children.getJSONObject(j);
                    areaL2_.setId(obj2.getLong("id"));
                    areaL2_.setText(obj2.getString("name"));
                    areaL2_.setOrder(obj2.getLong("code"));

                    JSONArray children2 = obj2.getJSONArray("children");
                    List<TreeItem> areaL3 = new ArrayList<TreeItem>();

                    for (int k = 0; k < children2.length(); k++) {
                        TreeItem areaL3_ = new TreeItem();
                        JSONObject obj3 = children2.getJSONObject(k);
                        areaL3_.setId(obj3.getLong("id"));
                        areaL3_.setText(obj3.getString("name"));
                        areaL3_.setOrder(obj3.getLong("code"));

                        areaL3.add(areaL3_);
                    }

                    areaL2_.setChildren(areaL3);
                    areaL2.add(areaL2_);
                }

                areaL1.setChildren(areaL2);
                areeL.add(areaL1);
            }

            // Reached only when every level parses; a missing key skips this, so the root keeps
            // the empty children left by clearChildren.
            areas.setChildren(areeL);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TreeItem getAreas(){
        return areas;
    }

    public void loadFromAssets(Context context){
        // Cleared first, so a failed asset read leaves an empty root rather than the previous
        // areas.
        areas.clearChildren();
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open("area2.json");

            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            // Decoded as UTF-8 so names with non-ASCII characters come through intact.
            String result = EncodingUtils.getString(buffer, "UTF-8");
            JSONArray arrays = new JSONArray(result);

            parseAreas(arrays);

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Closed whether the read and parse succeeded or failed.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
