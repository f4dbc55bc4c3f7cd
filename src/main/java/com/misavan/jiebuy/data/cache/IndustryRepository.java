/*
 * Holds one industry tree in a static TreeItem that every instance shares. loadFromAssets rebuilds
 * it from the bundled Industry.json asset. saveIndustry replaces it and writes it to industry.dat,
 * and loadIndustry replaces it from that file if the file can be read. getIndustry returns null
 * until one of these three methods has run.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.util.FileNameUtil;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryRepository {

    /**
     * Static and public, so every instance and any other class read and overwrite the same root.
     */
    public static TreeItem industry;

    /**
     * Builds a two-level tree. Each top-level object needs id, name, code, productShowType and
     * children, and each child needs id, name and code. Code becomes the item's order, and
     * productShowType becomes its level on top-level items only. Any missing or mistyped key
     * throws JSONException, which is caught.
     */
    private void parseIndustries(JSONArray indusA) {

        try {
            List<TreeItem> industries = new ArrayList<TreeItem>();

            for (int i = 0; i < indusA.length(); i++) {
                JSONObject o = indusA.getJSONObject(i);
                TreeItem _new = new TreeItem();
                _new.setId(o.getLong("id"));
                _new.setText(o.getString("name"));
                _new.setOrder(o.getLong("code"));
                _new.setLevel(o.getInt("productShowType"));

                JSONArray children = o.getJSONArray("children");
                List<TreeItem> childrenL = new ArrayList<TreeItem>();
                for (int j = 0; j < children.length(); j++) {
                    TreeItem _new2 = new TreeItem();
                    JSONObject o2 = children.getJSONObject(j);

                    _new2.setId(o2.getLong("id"));
                    _new2.setText(o2.getString("name"));
                    _new2.setOrder(o2.getLong("code"));
                    childrenL.add(_new2);
                }

                _new.setChildren(childrenL);
                industries.add(_new);
            }

            // Children are attached only after the whole array parses. On an exception the root
            // keeps the children it already had, which is none right after loadFromAssets.
            industry.setChildren(industries);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TreeItem getIndustry() {
        return industry;
    }

    public void loadFromAssets(Context context) {
        // A fresh empty root is assigned before reading. If the asset cannot be read or parsed,
        // industry is an empty TreeItem rather than the previous tree.
        industry = new TreeItem();
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open("Industry.json");
            // The buffer is sized from available(), filled by a single read, and decoded as UTF-8
            // into the JSON array text.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            String result = EncodingUtils.getString(buffer, "UTF-8");
            JSONArray indusA = new JSONArray(result);
            parseIndustries(indusA);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void saveIndustry(TreeItem industry) {
        ObjectOutputStream oout = null;
        try {
            // The static field is updated before any file work, so memory holds the new tree even
            // if the write then fails.
            IndustryRepository.industry = industry;

            String cacheDir = FileNameUtil.getCacheDir();
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = cacheDir + "industry.dat";
            File file = new File(fileName);

            oout = new ObjectOutputStream(new FileOutputStream(file));
            oout.writeObject(IndustryRepository.industry);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oout != null) {
                try {
                    oout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadIndustry() {
        ObjectInputStream oin = null;
        try {
            String cacheDir = FileNameUtil.getCacheDir();
            File file = new File(cacheDir
                    + "industry.dat");
            if (file.exists()) {
                oin = new ObjectInputStream(new FileInputStream(file));
                // The field is replaced only when the file exists and deserializes as a TreeItem.
                // Otherwise the current in-memory tree is kept.
                industry = (TreeItem) oin.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oin != null) {
                try {
                    oin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
