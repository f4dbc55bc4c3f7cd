/*
 * Keeps the home screen's list of ColList objects in a Java-serialized file in the cache
 * directory, one file per module version. saveHomeList writes the list and loadHomeList reads it
 * back. Both build the same file name, so they must agree on the suffix. Every exception is
 * printed and swallowed. Callers therefore see only a missing write or a null result.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.bl.vo.ColList;
import com.misavan.jiebuy.util.FileNameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class HomeListCache {
    public List<ColList> loadHomeList(String moduleVersion) {
        ObjectInputStream oin = null;
        List<ColList> dataList = null;
        try {
            String cacheDir = FileNameUtil.getCacheDir();
            // The name is plain concatenation with no separator added. For "v2" it becomes
            // getCacheDir() + "v2_datalist_home_cache.dat", so the path depends on how
            // getCacheDir() ends.
            File file = new File(cacheDir + moduleVersion
                    + "_datalist_home_cache.dat");
            if (file.exists()) {
                oin = new ObjectInputStream(new FileInputStream(file));
                // The cast checks only that the object is a List, not its element type. A non-List
                // object throws ClassCastException, which is caught, so null is returned.
                dataList = (List<ColList>) oin.readObject();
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

        return dataList;
    }

    public void saveHomeList(String moduleVersion, List<ColList> dataList) {
        ObjectOutputStream oout = null;
        try {
            String cacheDir = FileNameUtil.getCacheDir();
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The directory is created first, but a null or empty list returns without writing.
            // Any earlier cache file for this version therefore stays in place.
            if (dataList == null || dataList.size() == 0) {
                return;
            }
            String fileName = cacheDir + moduleVersion
                    + "_datalist_home_cache.dat";
            File file = new File(fileName);

            // FileOutputStream truncates an existing file, so each save fully replaces the
            // previous list.
            oout = new ObjectOutputStream(new FileOutputStream(file));
            oout.writeObject(dataList);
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
}
