/*
 * Holds a skin-list reply: a SkinInfoData payload with the server's default_skin entry and the
 * skin list, filled by Gson or by the setters. getList returns that list. If setAddDefault(true)
 * was called first and a default skin is present, getList builds a local default entry carrying
 * the server's image and display name and inserts it at index 0. It returns null when the payload
 * or its list is absent.
 */
package com.obtezo.zuoyeshenqi.afanti.skin.entity;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.FeedbackResponse;
import com.google.gson.annotations.SerializedName;
import unnamed.ListResponse;

public class GetSkinInfoResponse extends ListResponse<NetworkSkin> implements Serializable {
    private static final long serialVersionUID = -2284850255496013665L;
    private SkinInfoData data;
    private boolean addDefault;

    public SkinInfoData getData() {
        return data;
    }

    @Override
    public ArrayList<NetworkSkin> getList() {
        if (data != null && data.skins != null) {
            // prepend the default skin once, if requested
            if (addDefault && data.defaultSkin != null) {
                // createDefault fixes the id, name, url and pay fields; only the image and display
                // name come from the server's default entry.
                NetworkSkin defaultSkin = new NetworkSkin().createDefault();
                defaultSkin.setImageUrl(data.defaultSkin.getImageUrl());
                defaultSkin.setNameDisplay(data.defaultSkin.getNameDisplay());
                // This inserts into the payload's own list, so anyone already holding data.skins
                // also sees the extra first entry.
                data.skins.add(0, defaultSkin);
                addDefault = false;
            }
            return data.skins;
        } else {
            return null;
        }
    }

    public void setAddDefault(boolean addDefault) {
        this.addDefault = addDefault;
    }

    public void setData(SkinInfoData data) {
        this.data = data;
    }

    /**
     * meta is not declared here; it is inherited through ListResponse.
     */
    public void setMeta(FeedbackResponse meta) {
        this.meta = meta;
    }

    public static class SkinInfoData implements Serializable {
        private static final long serialVersionUID = 4370310493590241474L;
        @SerializedName("default_skin")
        public NetworkSkin defaultSkin;
        public ArrayList<NetworkSkin> skins;

        public void setDefaultSkin(NetworkSkin defaultSkin) {
            this.defaultSkin = defaultSkin;
        }

        public void setSkins(ArrayList<NetworkSkin> skins) {
            this.skins = skins;
        }
    }
}
