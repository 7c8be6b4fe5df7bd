/*
 * Maps a fixed set of named glyphs to characters in a bundled TrueType font and exposes them
 * through IconTypefaceProvider. Each Glyph constant carries its character and hands out one
 * provider instance that all constants share. getCharacters builds a name-to-character map from
 * the Glyph constants on first use and caches it in a static field, so getIconCount and later
 * calls reuse it. getTypeface loads the font from the app's assets on the first successful call
 * and caches it statically. A failed load returns null and caches nothing, so a later call tries
 * again.
 */
package com.mikepenz.ws_class_app_icons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.Icon;
import com.mikepenz.iconics.typeface.IconTypefaceProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class MelroFenAppIcons implements IconTypefaceProvider {
    /**
     * Shared by all instances and null until the first getCharacters call fills it.
     */
    private static HashMap<String, Character> mChars;

    /**
     * Shared font for all instances; it stays null until createFromAsset succeeds.
     */
    private static Typeface typeface = null;

    /**
     * Each constant's name is the key used by getIcon, getIcons and getCharacters, so renaming a
     * constant changes the key callers must pass.
     */
    public enum Glyph implements Icon {

        wsc_setup('\ue600'),

        wsc_fanhui('\ue605'),

        wsc_fenxiang1('\ue609'),

        wsc_shezhi('\ue6a6'),

        wsc_close('\ue65f'),

        wsc_ketang('\ue60b'),

        wsc_share('\ue6d2'),

        wsc_fenxiang2('\ue610'),

        wsc_return('\ue632'),

        wsc_fenxiang('\ue60a'),

        wsc_fenlei3('\ue618'),

        wsc_edit('\ue604'),

        wsc_voice('\ue62e'),

        wsc_weixin_login('\ue69e'),

        wsc_pencil('\ue602'),

        wsc_comment('\ue612'),

        wsc_back('\ue65a'),

        wsc_yue('\ue664'),

        wsc_shouji('\ue617'),

        wsc_zuojiantou('\ue60f'),

        wsc_password('\ue660'),

        wsc_finished('\ue67b'),

        wsc_iconfontshuben('\ue637'),

        wsc_zhuye('\ue63d'),

        wsc_tuanduixuexi('\ue634'),

        wsc_icon('\ue60d'),

        wsc_kecheng('\ue614'),

        wsc_forbidden('\ue628'),

        wsc_select('\ue603'),

        wsc_shanchu1('\ue74b'),

        wsc_live('\ue60c'),

        wsc_fangtaimianfeifang('\ue611'),

        wsc_fenlei1('\ue746'),

        wsc_latest('\ue74d'),

        wsc_home('\ue61b'),

        wsc_view('\ue613'),

        wsc_plus('\ue619'),

        wsc_prohibit('\ue61e'),

        wsc_yiyuanjianjie('\ue77e'),

        wsc_more('\ue67c'),

        wsc_remove('\ue8b6'),

        wsc_unfold('\ue641'),

        wsc_fenlei('\ue621'),

        wsc_wode('\ue62d'),

        wsc_account('\ue6a3'),

        wsc_zhibo('\ue652'),

        wsc_jiangjia1('\ue733'),

        wsc_jingpinke('\ue61d'),

        wsc_answer_sheet('\ue692'),

        wsc_rotate('\ue608'),

        wsc_kecheng1('\ue60e'),

        wsc_review('\ue62a'),

        wsc_zhibotubiao('\ue615'),

        wsc_ruhegoumai('\ue6fb'),

        wsc_erweima11111('\ue61a'),

        wsc_guest('\ue62f'),

        wsc_weixingongzhonghao('\ue669'),

        wsc_redpackets('\ue601'),

        wsc_weike('\ue623'),

        wsc_eraser('\ue64a'),

        wsc_shrink('\ue630'),

        wsc_xuanzeon('\ue8e8'),

        wsc_blacklist('\ue63a'),

        wsc_icon133('\ue625'),

        wsc_guanzhu('\ue666'),

        wsc_sousuo_sousuo1('\ue616'),

        wsc_toggle_up('\ue606'),

        wsc_toggle_down('\ue607'),

        wsc_jingxuan('\ue61c'),

        wsc_diannao('\ue718'),

        wsc_xuexijilu('\ue675');
        /**
         * Code point of this glyph inside the font returned by getTypeface.
         */
        char character;

        /**
         * Created by the first getProvider call on any constant; every later call returns this
         * same object.
         */
        private static IconTypefaceProvider sharedTypeface = null;

        Glyph(char character) {
            this.character = character;
        }

        @Override
        public char getCharacter() {
            return character;
        }

        /**
         * @see com.mikepenz.iconics.typeface.Icon#getProvider()
         */
        @Override
        public IconTypefaceProvider getProvider() {
            if (sharedTypeface == null) {
                sharedTypeface = new MelroFenAppIcons();
            }
            return sharedTypeface;
        }
    }

    /**
     * getTypeface prefixes this with "fonts/", so the packaged app must hold the file under
     * assets/fonts/.
     */
    private static final String TTF_FILE = "ws-class-app-icons-font-v1.0.0.ttf";

    @Override
    public String getMappingPrefix() {
        // Every Glyph name starts with this prefix followed by an underscore.
        return "wsc";
    }

    public String getFontName() {
        return "Example Studio App Icons";
    }

    public String getVersion() {
        return "1.0.0";
    }

    public int getIconCount() {
        // Enum names are distinct, so this equals the number of Glyph constants; the first call
        // also builds the shared map.
        return getCharacters().size();
    }

    public Collection<String> getIcons() {
        // values() gives declaration order, so the list follows the order of the enum.
        Collection<String> icons = new LinkedList<String>();
        for (Glyph value : Glyph.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    public String getAuthor() {
        return "Example Studio";
    }

    public String getUrl() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getLicense() {
        return "";
    }

    public String getLicenseUrl() {
        return "";
    }

    public Icon getIcon(String key) {
        // valueOf needs the exact constant name, prefix included: "wsc_home" resolves, while
        // "home" throws IllegalArgumentException.
        return Glyph.valueOf(key);
    }

    public HashMap<String, Character> getCharacters() {
        // The map is filled in a local variable and assigned only when complete, so mChars is
        // never set to a partly built map.
        if (mChars == null) {
            HashMap<String, Character> aChars = new HashMap<String, Character>();
            for (Glyph value : Glyph.values()) {
                aChars.put(value.name(), value.character);
            }
            mChars = aChars;
        }
        return mChars;
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                // Any exception from the asset lookup or font parsing, such as a missing file,
                // returns null without setting the cache.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + MelroFenAppIcons.TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
}
