/*
 * Persists user settings and reading history in one SharedPreferences file named "perference".
 * Each save method opens an editor, writes one key and commits; each getter returns a fixed
 * default when its key is absent (0 for ints, "" for most strings, "0" for push). Read-id lists
 * are kept as one comma-joined string per key: getNewsObject splits it back into a list, and
 * addNewsObject adds an id and rewrites the whole string.
 */
package com.elsavia.xiaoya.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppSetting {
    /**
     * Keys for the comma-joined id lists handled by saveNewsObject, getNewsObject and
     * addNewsObject.
     */
    public static  final String key_news="readNewsIds";
    public static  final String key_buinessIds="readBuinessIds";
    public static  final String key_radierIds="readRadierIds";
    SharedPreferences share;
    public  AppSetting(Context context)
    {
        // Every AppSetting instance opens the same preferences name, so values saved through one
        // are seen through any other.
        share=context.getSharedPreferences("perference",Context.MODE_APPEND);
    }
   public void saveCountry(int id)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putInt("country",id);
        // commit writes synchronously and blocks the calling thread until the write finishes;
        // every save method here does the same.
        editor.commit();
    }
    /**
     * Returns 0 when no country has been saved.
     */
    public int getCounty()
    {
        return  share.getInt("country",0);
    }


    public void saveCity(int cityid)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putInt("city",cityid);
        editor.commit();
    }
    public int getCity()
    {
        return  share.getInt("city",0);
    }


    public String getCityText()
    {
        return  share.getString("cityText","");
    }
    public void saveCityText(String city)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putString("cityText",city);
        editor.commit();
    }

    public void savePush(String push)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putString("push",push);
        editor.commit();
    }
    /**
     * Defaults to "0", not "", when push was never saved.
     */
    public String getPush()
    {
        return  share.getString("push","0");
    }

    public void saveCountryNewsId(int value)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putInt("CountryNewsId",value);
        editor.commit();
    }
    public int getCountryNewsId()
    {
        return  share.getInt("CountryNewsId",0);
    }
    public void saveCityNewsId(int value)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putInt("CityNewsId",value);
        editor.commit();
    }
    public int getCityNewsId()
    {
        return  share.getInt("CityNewsId",0);
    }
    /**
     * Login ids are kept per source: from = 2 uses key "loginid2", so each source keeps its own
     * id.
     */
    public void saveLoginId(int from,String loginId)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putString("loginid"+from,loginId);
        editor.commit();
    }
    public String getLoginId(int from)
    {
        return  share.getString("loginid"+from,"");
    }
    public void saveLoginPwd(String pwd)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putString("loginpwd", pwd);
        editor.commit();
    }
    public String getLoginPwd()
    {
        return  share.getString("loginpwd","");
    }
    public void saveLoginFrom(String from)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putString("loginfrom", from);
        editor.commit();
    }
    public String getLoginFrom()
    {
        return  share.getString("loginfrom","");
    }

    /**
     * Ids are joined with commas, so an id must not itself contain a comma or it reads back as two
     * ids; an empty list stores "".
     */
    public  void saveNewsObject (String key, List<String> ids)
    {
        SharedPreferences.Editor editor=share.edit();
        editor.putString(key, StringUtils.join(ids.toArray(),","));
        editor.commit();
    }

    /**
     * Returns a new mutable list each call; a missing or empty value yields an empty list, and
     * blank pieces are dropped, so "a,,b" gives [a, b].
     */
    public  List<String>getNewsObject(String key)
    {
        List<String> ids;
        String idstr= share.getString(key,"");
        if (StringUtils.isEmpty(idstr))
        {
            ids=new ArrayList<>();
        }
        else
        {
            String[] iids=idstr.split(",");
            ids=new ArrayList<>();
            for (String i:iids)
            {
                if (!StringUtils.isEmpty(i))
                {
                    ids.add(i);
                }
            }
        }

        return  ids;
    }

    /**
     * Modifies list in place and also returns it; a duplicate id changes nothing and writes
     * nothing. Once the size passes 500 the entry at index 0, the oldest added, is removed, so a
     * list that starts at 500 or fewer stays at 500 or fewer.
     */
    public  List<String> addNewsObject(List<String> list,String id,String key)
    {
        if (!list.contains(id))
        {
            list.add(id);
            if (list.size()>500)
            {
                list.remove(0);
            }
            saveNewsObject(key,list);
        }
        return  list;
    }



}
