/*
 * Opens suggestion-related screens from a BaseFragment. Each helper creates a new fragment, packs
 * its inputs into a Bundle under string keys and, in most helpers, registers the source as target
 * fragment with comeFromCode as request code so results can come back. It then hands both to
 * sourceFragment.startFragment. The key strings must match exactly what each opened fragment
 * reads, so renaming one here without changing the receiver silently drops that argument.
 */
package com.evdevex.easyimproveclient.suggest;

import android.os.Bundle;

import com.evdevex.easyimproveclient.common.ui.EditFragment;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.gallery.GalleryFragment;
import com.evdevex.easyimproveclient.gallery.ImageGridFragment;
import com.evdevex.easyimproveclient.suggest.ui.addsuggest.AddSuggestFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.CommentFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestDetailsFragment;

import org.quatetix.derive.base.BaseFragment;

public class SuggestFragmentStarter {

    /**
     * @description 添加测评Fragment
     */
    public static void startAddSuggestFragment(BaseFragment sourceFragment, int comeFromCode) {
        AddSuggestFragment fragment = new AddSuggestFragment();
        Bundle bundle = new Bundle();
        // comeFromCode is sent twice, as a bundle argument and as the target request code, so the
        // new screen can both branch on it and report back with it.
        bundle.putInt("COMEFROMCODE", comeFromCode);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        // Uses the tag overload so this fragment can later be looked up by
        // ADD_SUGGEST_FRAGMENT_TAG.
        sourceFragment.startFragment(fragment, bundle, AddSuggestFragment.ADD_SUGGEST_FRAGMENT_TAG);
    }

    /**
     * @description 编辑内容Fragment
     */
    public static void startEditFragment(BaseFragment sourceFragment, int comeFromCode, String comeFrom, String comeFromContent, boolean isEdit) {
        EditFragment fragment = new EditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("COMEFROMCODE", comeFromCode);
        bundle.putString("COMEFROM", comeFrom);
        bundle.putString("COMEFROMCONTENT", comeFromContent);
        // ISEDIT tells EditFragment whether the passed content is being edited rather than entered
        // fresh.
        bundle.putBoolean("ISEDIT", isEdit);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description 列表Fragment
     */
    public static void startListFragment(BaseFragment sourceFragment, int comeFromCode, String comeFrom) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        // This variant sends only COMEFROM. comeFromCode serves only as the target request code
        // here, not as a bundle argument.
        bundle.putString("COMEFROM", comeFrom);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description 列表Fragment
     */
    public static void startListFragment(BaseFragment sourceFragment, int comeFromCode, String comeFrom, Integer departmentId) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comeFrom);
        // departmentId is auto-unboxed for putInt, so passing null throws NullPointerException
        // here.
        bundle.putInt("departmentId", departmentId);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description 列表Fragment
     */
    public static void startListFragment(BaseFragment sourceFragment, int comeFromCode, String comeFrom, String permission, Integer assigneeId) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comeFrom);
        bundle.putString("PERMISSION", permission);
        // assigneeId is unboxed as well, so a null value throws before the fragment is started.
        bundle.putInt("ASSIGNEEID", assigneeId);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description assigneeId active 参数权限人员名单
     */
    public static void startAssigneeFragment(BaseFragment sourceFragment, int comeFromCode, String comeFrom, String permission, Integer assigneeId) {
        // Builds the same ListFragment with the same three keys as the five-argument
        // startListFragment. Only the comeFrom and permission values the caller passes tell the
        // list what to show.
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comeFrom);
        bundle.putString("PERMISSION", permission);
        bundle.putInt("ASSIGNEEID", assigneeId);

        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description 添加图片Fragment
     */
    public static void startGalleryFragment(BaseFragment sourceFragment) {
        // No target fragment is set, so nothing is routed back through getTargetFragment.
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        // Tells the gallery grid that the request comes from the suggestion flow, so it can choose
        // how to handle the picked images.
        bundle.putInt(ImageGridFragment.BUNDLE_KEY, ImageGridFragment.FROM_SUGGEST);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description 评论Fragment
     */
    public static void startCommentFragment(BaseFragment sourceFragment, int comeFromCode, String comeFrom, Long kaizenId) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comeFrom);
        bundle.putInt("COMEFROMCODE", comeFromCode);
        // The key is lower-case "kaizenId", unlike the upper-case keys used elsewhere. A null
        // kaizenId throws when unboxed for putLong.
        bundle.putLong("kaizenId", kaizenId);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }

    /**
     * @description 建议详情Fragment
     */
    public static void startSuggestDetailsFragment(BaseFragment sourceFragment, int comeFromCode, Long id) {
        SuggestDetailsFragment fragment = new SuggestDetailsFragment();
        Bundle bundle = new Bundle();
        // The key "ID" is unboxed from a Long, so a null id throws NullPointerException.
        bundle.putLong("ID", id);
        fragment.setTargetFragment(sourceFragment, comeFromCode);
        sourceFragment.startFragment(fragment, bundle);
    }
}
