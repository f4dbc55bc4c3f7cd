/*
 * Holds a shopping cart in one shared instance. cartItems keeps each goods ID with its quantity,
 * name and price, and goodsItems keeps the chosen GoodsInfo objects. addToCart and decreaseCount
 * change quantities, getTotalCount and getTotalPrice sum over cartItems, and refreshGoods prunes
 * goodsItems against those quantities.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragments;

import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车管理器 管理购物车中的商品及已选的商品 包括添加删除以及数量+1-1等
 */

public class CartManager {

  /**
   * 单例实例
   */
  private static CartManager instance = null;

  // 这里的List对象用来管理用户在此购物车中的相关购买信息
  public List<CartInfo> cartItems = new ArrayList<CartInfo>();
  public List<GoodsInfo> goodsItems = new ArrayList<GoodsInfo>();

  public static CartManager getInstance() {
    // Created on the first call; later calls return the same object, so both lists are shared by
    // every caller.
    if (instance == null) {
      instance = new CartManager();
    }
    return instance;
  }

  /**
   * 根据ID获取商品购买的数量信息
   */
  public int getGoodsCount(long goodsId) {
    for (CartInfo item : cartItems) {
      if (item.getGoodsId() == goodsId) {
        return item.getNumber();
      }
    }
    return 0;

  }

  // 根据购物车中的数量更新已选商品列表
  public void refreshGoods(GoodsInfo goods) {

    if (getInstance().getGoodsCount(goods.getId()) == 0) {
      // remove(Object) finds the entry through GoodsInfo.equals.
      goodsItems.remove(goods);
    }
    // When no chosen goods remain, the quantity list is cleared as well.
    if (goodsItems.size() == 0) {
      goodsItems.clear();
      getInstance().clearCart();

    }

    for (int i = 0; i < goodsItems.size(); i++) {
      if (goodsItems.get(i).getId() == goods.getId()) {
        goodsItems.set(i, goods);
        if (getInstance().getGoodsCount(goods.getId()) == 0) {
          goodsItems.remove(i);
        }
      }

    }

  }

  public List<GoodsInfo> getGoods() {

    return goodsItems;
  }

  /**
   * 购物车中对应商品的数量减一 数量为一时移除该商品
   */
  public void decreaseCount(long goodsId) {

    for (CartInfo item : cartItems) {
      if (item.getGoodsId() == goodsId) {
        int number = item.getNumber();
        // For example, a count of 3 becomes 2, while a count of 1 removes the entry instead of
        // reaching 0.
        if (number > 1) {
          number -= 1;
          item.setNumber(number);
        }
        else {
          cartItems.remove(item);
        }
        // Leaving the loop right after the match lets remove run inside the for-each without the
        // iterator touching the changed list.
        break;
      }
    }
  }

  // 保存已选商品 已存在时替换
  public void saveGoods(GoodsInfo info) {
    if (goodsItems.size() == 0) {
      goodsItems.add(info);
    }
    else {
      boolean exists = false;
      for (int i = 0; i < goodsItems.size(); i++) {
        // Every entry with a matching ID is replaced; with no match, the info is appended.
        if (goodsItems.get(i).getId() == info.getId()) {
          goodsItems.set(i, info);
          exists = true;
        }
      }
      if (exists == false) {
        goodsItems.add(info);
      }
    }

  }

  // 返回购物车中商品的总数
  public String getTotalCount() {
    int count = 0;
    for (CartInfo item : cartItems) {
      // For example, quantities 2 and 3 give "5".
      count += item.getNumber();
    }
    return String.valueOf(count);
  }

  /**
   * 将商品添加到购物车 已存在时数量加一
   */
  public void addToCart(GoodsInfo goodsInfo) {

    boolean exists = false;
    for (CartInfo item : cartItems) {
      if (item.getGoodsId() == goodsInfo.getId()) {
        item.setNumber(item.getNumber() + 1);
        exists = true;
        break;
      }
    }

    if (!exists) {
      CartInfo info = new CartInfo();
      info.setGoodsId(goodsInfo.getId());
      // A new entry starts at 1 and copies the name and price from goodsInfo; matching is by goods
      // ID only.
      info.setNumber(1);
      info.setGoodsName(goodsInfo.getName());
      info.setPrice(goodsInfo.getPrice());
      cartItems.add(info);
    }
  }

  // 获得总价
  public String getTotalPrice() {
    double sum = 0;
    for (CartInfo item : cartItems) {
      sum += item.getMoney();
    }
    // Sums each entry's getMoney and formats the sum with NumberUtils.formatTwoDecimals after the
    // ￥ sign; an empty cart formats a sum of 0.
    return "￥" + NumberUtils.formatTwoDecimals(sum);
  }

  // 清空购物车
  public void clearCart() {

    cartItems.clear();
  }

}
