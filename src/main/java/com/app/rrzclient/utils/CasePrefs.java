/*
 * Stores an image-path list and a case form with its debtors as flat string and int entries in one
 * private SharedPreferences file, and rebuilds them from it. All reads and writes go through the
 * four get and save helpers. These open that file on first use and keep it in a static field
 * shared by every method. The bean-level methods take their context from BaseApplication, so that
 * application must exist before they run. Each write commits synchronously, so a load right after
 * a save sees the new values.
 */
package com.app.rrzclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.bean.CaseBean;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class CasePrefs {

    /**
     * Opened lazily by whichever helper runs first and then reused, so the passed context only
     * matters for that first call.
     */
    private static SharedPreferences prefs;

    public static void saveString(Context context, String key, String value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("config_EntrustUtils",
                    Context.MODE_PRIVATE);
        // commit writes to disk before returning, so the value is stored once this method ends;
        // the boolean result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public static void saveInt(Context context, String key, int value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("config_EntrustUtils",
                    Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key,
                                   String defaultvalue) {
        if (prefs == null)
            prefs = context.getSharedPreferences("config_EntrustUtils", Context.MODE_PRIVATE);
        // Gives defaultvalue when the key is absent; a key saved with a null value counts as
        // absent, since putString with null removes it.
        return prefs.getString(key, defaultvalue);
    }

    public static int getInt(Context context, String key, int defaultvalue) {
        if (prefs == null)
            prefs = context.getSharedPreferences("config_EntrustUtils", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultvalue);
    }


    public static void clearAll(Context context) {
        // Besides wiping every key in the file, including saved images and the case, it resets
        // Constants.count to zero.
        Constants.count=0;
        if (prefs == null)
            prefs = context.getSharedPreferences("config_EntrustUtils",
                    Context.MODE_PRIVATE);
        prefs.edit().clear().commit();

    }

    public static void saveImagePaths(ArrayList<ImageItem> tempBitmap) {
        // Logs the item count with the preferences file name as tag.
        LogUtil.log("config_EntrustUtils", tempBitmap.size() + "");
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Only a positive count writes paths, one key per index; for example, three items give
        // size 3 and keys imagePath0 to imagePath2.
        if (tempBitmap.size() > 0) {
            saveInt(context, "size", tempBitmap.size());
            for (int i = 0; i < tempBitmap.size(); i++) {
                saveString(context, "imagePath" + i, tempBitmap.get(i).getImagePath());
            }
        } else {
            // A zero size makes loadImagePaths return an empty list; imagePath keys from an
            // earlier, longer save stay in the file but are never read past size.
            saveInt(context, "size", 0);
            for (int i = 0; i < tempBitmap.size(); i++) {
                saveString(context, "imagePath" + i, "");
            }
        }

    }

    public static ArrayList<String> loadImagePaths() {
        // Reads from the shared file through the application context, so it returns whatever the
        // last saveImagePaths stored, even across restarts.
        Context context = BaseApplication.getInstance().getApplicationContext();
        // size bounds the read, so stale imagePath keys beyond it are ignored; a missing entry
        // reads as an empty string.
        int size = getInt(context, "size", 0);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String item = getString(context, "imagePath" + i, "");
            list.add(item);
        }
        return list;
    }

    /**
     * Gives one ImageItem per stored path, in index order, with only the image path set.
     */
    public static ArrayList<ImageItem> loadImageItems() {
        ArrayList<ImageItem> list = new ArrayList<>();
        for (int i = 0; i < loadImagePaths().size(); i++) {
            ImageItem item = new ImageItem();
            item.setImagePath(loadImagePaths().get(i));
            list.add(item);
        }
        return list;
    }

    /**
     * The first debtor's keys have no suffix; later debtors append index+1. Address keys end in
     * _1, _2 or _3 for the address slot. The name of each of the three slots past the current list
     * is emptied, so loadCase no longer reads a removed debtor back.
     */
    public static void saveCase(CaseBean bean) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        for (int i = 0; i < bean.getDebtorBeans().size(); i++) {
            // Example keys for debtor index 1 are debter_name2 and telephone2, plus
            // debter_address_code_2_1 for its first address; index 0 uses debter_name and
            // debter_address_code_1.
            saveString(context, "debter_name" + (i > 0 ? i + 1 : ""), bean.getDebtorBeans().get(i).getDebter_name());
            saveString(context, "debter_number" + (i > 0 ? i + 1 : ""), bean.getDebtorBeans().get(i).getDebter_number());
            saveString(context, "corporation_name" + (i > 0 ? i + 1 : ""), bean.getDebtorBeans().get(i).getCorporation_name());
            saveString(context, "corporation_number" + (i > 0 ? i + 1 : ""), bean.getDebtorBeans().get(i).getCorporation_number());
            saveString(context, "telephone" + (i > 0 ? i + 1 : ""), bean.getDebtorBeans().get(i).getTelephone());

            // The extra underscore before the debtor number keeps address keys apart from index
            // 0's slot suffix: index 0 slot 2 is debter_address_code_2, while index 1 slot 1 is
            // debter_address_code_2_1.
            saveString(context, "debter_address_code" + (i > 0 ? "_" + (i + 1) : "") + "_1", bean.getDebtorBeans().get(i).getDebter_address_code_1());
            saveString(context, "debter_address_brief" + (i > 0 ? "_" + (i + 1) : "") + "_1", bean.getDebtorBeans().get(i).getDebter_address_brief_1());
            saveString(context, "debter_address_detail" + (i > 0 ? "_" + (i + 1) : "") + "_1", bean.getDebtorBeans().get(i).getDebter_address_detail_1());

            saveString(context, "debter_address_code" + (i > 0 ? "_" + (i + 1) : "") + "_2", bean.getDebtorBeans().get(i).getDebter_address_code_2());
            saveString(context, "debter_address_brief" + (i > 0 ? "_" + (i + 1) : "") + "_2", bean.getDebtorBeans().get(i).getDebter_address_brief_2());
            saveString(context, "debter_address_detail" + (i > 0 ? "_" + (i + 1) : "") + "_2", bean.getDebtorBeans().get(i).getDebter_address_detail_2());

            saveString(context, "debter_address_code" + (i > 0 ? "_" + (i + 1) : "") + "_3", bean.getDebtorBeans().get(i).getDebter_address_code_3());
            saveString(context, "debter_address_brief" + (i > 0 ? "_" + (i + 1) : "") + "_3", bean.getDebtorBeans().get(i).getDebter_address_brief_3());
            saveString(context, "debter_address_detail" + (i > 0 ? "_" + (i + 1) : "") + "_3", bean.getDebtorBeans().get(i).getDebter_address_detail_3());
        }
        // With one debtor this empties debter_name2 and debter_name3. Their other fields stay
        // stored, but loadCase skips any slot whose name is empty. A list of four or more writes
        // keys such as debter_name4 that loadCase never reads.
        for (int i = bean.getDebtorBeans().size(); i < 3; i++) {
            saveString(context, "debter_name" + (i > 0 ? i + 1 : ""), "");
        }
        // Scalar fields are written whatever the debtor count; a null getter result removes the
        // key, which loadCase then reads back as an empty string.
        saveString(context, "debt_category", bean.getDebt_category());
        saveString(context, "debt_category_extra", bean.getDebt_category_extra());
        saveString(context, "debt_category_code", bean.getDebt_category_code());
        saveString(context, "debt_price", bean.getDebt_price());
        saveString(context, "debt_principal",bean.getDebt_principal());
        saveString(context, "debt_derivative",bean.getDebt_derivative());
        saveString(context, "debt_time", bean.getDebt_time());
        saveString(context, "judgment_court", bean.getJudgment_court());
        saveString(context, "judgment_number",bean.getJudgment_number());
        saveString(context, "claim", bean.getClaim());
        saveString(context, "debt_bond", bean.getDebt_bond());
        saveString(context, "debt_bond_ratio", bean.getDebt_bond_ratio());
        saveString(context, "debt_commission_ratio",bean.getDebt_commission_ratio());
        saveString(context, "debt_commission",bean.getDebt_commission());
        saveString(context, "fulfil_term", bean.getFulfil_term());
        saveString(context, "fulfil_term_number", bean.getFulfil_term_number());
        saveString(context, "appoint_time", bean.getAppoint_time());
        saveString(context, "appoint_lawyer", bean.getAppoint_lawyer());
        saveString(context, "appoint_lawyer_code", bean.getAppoint_lawyer_code());
    }

    /**
     * Rebuilds a CaseBean from the keys saveCase writes; every field absent from the file comes
     * back as an empty string, never null.
     */
    public static CaseBean loadCase() {
        CaseBean bean=new CaseBean();
        Context context = BaseApplication.getInstance().getApplicationContext();
        List<DebtorBean> debtorBeans=new ArrayList<>();
        // Reads at most three debtor slots and keeps only those with a non-empty name. So a blank
        // second slot with a filled third yields a two-element list whose index 1 holds slot 3's
        // debtor.
        for (int i = 0; i<3 ; i++) {
            if (!"".equals(getString(context, "debter_name" + (i > 0 ? i + 1 : ""),""))){
                DebtorBean debtorBean=new DebtorBean();
                debtorBean.setDebter_name(getString(context, "debter_name" + (i > 0 ? i + 1 : ""),""));
                debtorBean.setDebter_number(getString(context, "debter_number" + (i > 0 ? i + 1 : ""),""));
                debtorBean.setCorporation_name(getString(context, "corporation_name" + (i > 0 ? i + 1 : ""),""));
                debtorBean.setCorporation_number(getString(context, "corporation_number" + (i > 0 ? i + 1 : ""),""));
                debtorBean.setTelephone(getString(context, "telephone" + (i > 0 ? i + 1 : ""),""));

                debtorBean.setDebter_address_code_1(getString(context, "debter_address_code" + (i > 0 ? "_" + (i + 1) : "") + "_1",""));
                debtorBean.setDebter_address_code_2(getString(context, "debter_address_code" + (i > 0 ? "_" + (i + 1) : "") + "_2",""));
                debtorBean.setDebter_address_code_3(getString(context, "debter_address_code" + (i > 0 ? "_" + (i + 1) : "") + "_3",""));

                debtorBean.setDebter_address_brief_1(getString(context, "debter_address_brief" + (i > 0 ? "_" + (i + 1) : "") + "_1",""));
                debtorBean.setDebter_address_brief_2(getString(context, "debter_address_brief" + (i > 0 ? "_" + (i + 1) : "") + "_2",""));
                debtorBean.setDebter_address_brief_3(getString(context, "debter_address_brief" + (i > 0 ? "_" + (i + 1) : "") + "_3",""));

                debtorBean.setDebter_address_detail_1(getString(context, "debter_address_detail" + (i > 0 ? "_" + (i + 1) : "") + "_1",""));
                debtorBean.setDebter_address_detail_2(getString(context, "debter_address_detail" + (i > 0 ? "_" + (i + 1) : "") + "_2",""));
                debtorBean.setDebter_address_detail_3(getString(context, "debter_address_detail" + (i > 0 ? "_" + (i + 1) : "") + "_3",""));

                debtorBeans.add(debtorBean);
            }
        }
        // The list is set even when empty, so callers get an empty list rather than null when no
        // debtor was saved.
        bean.setDebtorBeans(debtorBeans);

        // Read order does not matter here; each field maps to the key of the same name in
        // saveCase.
        bean.setDebt_category(getString(context, "debt_category",""));
        bean.setDebt_category_code(getString(context, "debt_category_code",""));
        bean.setDebt_category_extra(getString(context, "debt_category_extra",""));
        bean.setDebt_price(getString(context, "debt_price",""));
        bean.setDebt_principal(getString(context, "debt_principal",""));
        bean.setDebt_derivative(getString(context, "debt_derivative",""));
        bean.setDebt_time(getString(context, "debt_time",""));
        bean.setJudgment_court(getString(context, "judgment_court",""));
        bean.setJudgment_number(getString(context, "judgment_number",""));
        bean.setClaim(getString(context, "claim",""));
        bean.setDebt_bond(getString(context, "debt_bond",""));
        bean.setDebt_bond_ratio(getString(context, "debt_bond_ratio",""));
        bean.setDebt_commission_ratio(getString(context, "debt_commission_ratio",""));
        bean.setDebt_commission(getString(context, "debt_commission",""));
        bean.setFulfil_term(getString(context, "fulfil_term",""));
        bean.setFulfil_term_number(getString(context, "fulfil_term_number",""));
        bean.setAppoint_time(getString(context, "appoint_time",""));
        bean.setAppoint_lawyer(getString(context, "appoint_lawyer",""));
        bean.setAppoint_lawyer_code(getString(context, "appoint_lawyer_code",""));
        return bean;
    }

}
