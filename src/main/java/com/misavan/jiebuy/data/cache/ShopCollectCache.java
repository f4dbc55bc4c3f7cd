/*
 * Keeps the list of collected shop ids both in a static field and in shop_collect_ids.dat.
 * saveShopCollectIds sets the field and serializes it. loadShopCollectIds fills the field from the
 * file. getShopCollectIds returns the field, which is null until a save or a successful load.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.util.FileNameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ShopCollectCache {
    /**
     * Static, so all instances see the same list. The list is stored by reference from the save
     * call, not copied here.
     */
    private static List<Long> shopCollectIds;

    public List<Long> getShopCollectIds() {
        return shopCollectIds;
    }

    public void saveShopCollectIds(List<Long> shopCollectIds) {
        ObjectOutputStream oout = null;
        try {
            // Assigned before the directory and file work, so the in-memory list changes even when
            // writing fails.
            ShopCollectCache.shopCollectIds = shopCollectIds;

            String cacheDir = FileNameUtil.getCacheDir();
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = cacheDir + "shop_collect_ids.dat";
            File file = new File(fileName);

            oout = new ObjectOutputStream(new FileOutputStream(file));
            // The whole list is written as one object, and any previous file contents are
            // truncated.
            oout.writeObject(ShopCollectCache.shopCollectIds);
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

    public void loadShopCollectIds() {
        ObjectInputStream oin = null;
        try {
            String cacheDir = FileNameUtil.getCacheDir();
            File file = new File(cacheDir
                    + "shop_collect_ids.dat");
            if (file.exists()) {
                oin = new ObjectInputStream(new FileInputStream(file));
                // Replaced only when the file exists and reads back as a List. Otherwise the
                // existing field value is kept.
                shopCollectIds = (List<Long>) oin.readObject();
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
