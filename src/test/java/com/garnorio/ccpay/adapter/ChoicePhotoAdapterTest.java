/*
 * Checks ChoicePhotoAdapter inside a GridView. The first item, whose bean has no image, is a
 * camera tile without a check view. Photo tiles show a check that mirrors bean.selected and that
 * setShowCheck(false) hides. Clicks go to the listener, the camera tile to onTakePhoto and photos
 * to onChoosePhoto with their position, until release() stops them. Images load asynchronously,
 * and ChoicePhotoLoadListener sets a bitmap only on an icon whose tag still names the loaded path.
 */
package com.garnorio.ccpay.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.garnorio.ccpay.R;
import com.garnorio.ccpay.bean.PhotoItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoicePhotoAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> clicks = new ArrayList<>();
    /**
     * Records each click as "camera" or position:imageUrl, so the order of callbacks can be
     * compared as one list.
     */
    private final PhotoChoiceListener listener = new PhotoChoiceListener() {
        @Override
        public void onTakePhoto() {
            clicks.add("camera");
        }

        @Override
        public void onChoosePhoto(int position, PhotoItemBean bean) {
            clicks.add(position + ":" + bean.imageUrl);
        }
    };

    private static File image() throws Exception {
        // Writes a real 4x4 PNG to a temporary file so the loader has a decodable image.
        // deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void bindsCameraTileAndPhotosAndReportsClicks() throws Exception {
        PhotoItemBean picked = new PhotoItemBean(image().getPath());
        picked.selected = true;
        PhotoItemBean other = new PhotoItemBean("file://" + image().getPath());
        ChoicePhotoAdapter adapter = new ChoicePhotoAdapter(context,
                Arrays.asList(new PhotoItemBean(null), picked, other), listener);
        GridView grid = new GridView(context);

        View camera = adapter.getView(0, null, grid);
        assertNull(camera.findViewById(R.id.lion_activity_community_choice_photo_item_check));
        View first = adapter.getView(1, null, grid);
        ImageView check = first.findViewById(R.id.lion_activity_community_choice_photo_item_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertTrue(check.isSelected());
        View second = adapter.getView(2, null, grid);
        assertFalse(((ImageView) second.findViewById(R.id.lion_activity_community_choice_photo_item_check)).isSelected());

        ImageView icon = second.findViewById(R.id.lion_activity_community_choice_photo_item_icon);
        // Polls for up to 10 seconds, idling the main looper each time so a bitmap posted back
        // from the loading work reaches the icon.
        long end = System.currentTimeMillis() + 10000;
        while (icon.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("image loaded", icon.getDrawable());

        adapter.setShowCheck(false);
        // A view made after setShowCheck(false) has its check GONE, although the bean is still
        // selected.
        View hidden = adapter.getView(1, null, grid);
        assertEquals(View.GONE, hidden.findViewById(R.id.lion_activity_community_choice_photo_item_check).getVisibility());

        camera.performClick();
        second.performClick();
        assertEquals(Arrays.asList("camera", "2:" + other.imageUrl), clicks);
        adapter.release();
        // After release a click on the first photo adds nothing, so clicks stays at the two
        // recorded before.
        first.performClick();
        assertEquals(2, clicks.size());
    }

    @Test
    public void loadedImageGoesOnlyToAnIconStillBoundToIt() {
        ChoicePhotoAdapter adapter = new ChoicePhotoAdapter(context, new ArrayList<>(), listener);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageView icon = new ImageView(context);
        // The tag names the path the icon is bound to. A load for /a.png is dropped, and the one
        // for /b.png sets exactly that bitmap.
        icon.setTag("/b.png");
        new ChoicePhotoLoadListener(adapter, icon).onLoaded("/a.png", bitmap);
        assertNull(icon.getDrawable());
        new ChoicePhotoLoadListener(adapter, icon).onLoaded("/b.png", bitmap);
        assertNotNull(icon.getDrawable());
        assertSame(bitmap, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap());
    }
}
