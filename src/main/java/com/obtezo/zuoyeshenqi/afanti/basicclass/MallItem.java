package com.obtezo.zuoyeshenqi.afanti.basicclass;

import org.json.JSONObject;

/**
 * An item of the points mall as the mall page passes it to the app.
 */
public class MallItem {
    private final int id;
    private final String name;
    private final String imageUrl;
    private final String description;
    /** Price in mall credits. */
    private final int price;
    private final int stock;
    /** Kind of item (virtual or physical goods), as the server numbers it. */
    private final int type;

    public MallItem(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        imageUrl = json.optString("image_url");
        description = json.optString("description");
        price = json.optInt("price");
        stock = json.optInt("stock");
        type = json.optInt("type");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public int getType() {
        return type;
    }
}
