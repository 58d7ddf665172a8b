/*
 * Maps BaseUpdateInfosAdapter's three update view types to their holder classes. A single shared
 * instance is created lazily on the first getInstance call.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;

public class UpdateItemFactory implements IUpdateItemFactory{
    
    private static UpdateItemFactory factory = null;
    
    private UpdateItemFactory(){
    }
    
    public static UpdateItemFactory getInstance(){
        if(factory == null){
            factory = new UpdateItemFactory();
        }
        return factory;
    }
    
    /**
     * Builds a new holder around the given view on each call; nothing is cached.
     */
    public UpdateItem create(int viewType, View convertView){
        UpdateItem item;
        switch(viewType){
        case BaseUpdateInfosAdapter.TYPE_LIKE_UPDATE:
            item = new BaseLikeUpdateItem(convertView);
            break;
        case BaseUpdateInfosAdapter.TYPE_COMMENT_UPDATE:
            item = new CommentUpdateItem(convertView);
            break;
        case BaseUpdateInfosAdapter.TYPE_COMMENT_LIKE_UPDATE:
            item = new CommentLikeUpdateItem(convertView);
            break;
        default:
            // Any other view type fails at once, with the bad value in the message.
            throw new RuntimeException("Invalid viewType: " + viewType);
        }
        return item;
    }
}
