/*
 * Builds a CardInfo list from result.list, mapping the id, par, price and industryName keys onto
 * the card's fields.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.bl.vo.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardParser {

	public static List<CardInfo> parseCards(JSONObject json)
			throws JSONException {

		JSONArray jsonList = json.getJSONObject("result").getJSONArray("list");
		List<CardInfo> cardList = new ArrayList<CardInfo>();

		for (int i = 0; i < jsonList.length(); i++) {
			JSONObject obj = jsonList.getJSONObject(i);
			CardInfo card = new CardInfo();
			// These reads are strict, so a missing or unconvertible field throws JSONException and
			// the whole list is lost; par is read as a double while price stays a string.
			card.setCardId(obj.getLong("id"));
			card.setCardPar(obj.getDouble("par"));
			card.setCardPrice(obj.getString("price"));
			card.setCardIndustry(obj.getString("industryName"));
			cardList.add(card);
		}

		return cardList;
	}

}
