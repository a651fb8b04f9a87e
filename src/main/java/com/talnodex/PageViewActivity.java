/*
 * Shows a downloaded book as a stack of swipeable page views. onCreate reads a ReadModel from the
 * intent, then loadBookZip either reuses the book's unpacked folder (named after the model's gid)
 * or downloads the zip; after a download, unCompressZipFile, parseOject and renderPageView run in
 * that order. The folder's "info" file is parsed as JSON with Gson or, when it contains "dict", as
 * a plist through a SAX handler, filling pageList, from which renderPageView builds one PageView
 * per entry inside the ViewFlipper. Horizontal flings step between pages, the thumbnail screen can
 * jump to a page, and both paths keep currentIndex and currentPage in step.
 */
package com.talnodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.talnodex.modelInfo.AttachType;
import com.talnodex.modelInfo.AttachViewModel;
import com.talnodex.modelInfo.PageAttachModel;
import com.talnodex.modelInfo.PagesInfo;
import com.talnodex.modelInfo.ReadModel;
import com.talnodex.view.PageAudioPlayerView;
import com.talnodex.xml.PlistHandler;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.kmkit.zip.KMZipUtil;
import com.zc.szoomclass.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class PageViewActivity extends Activity {
    private GestureDetector mDetector;
    private ViewFlipper vflp_help;
    /**
     * Minimum horizontal distance, in pixels, between touch-down and lift for a fling to turn the
     * page; flings that move less than this horizontally change nothing.
     */
    private static final int MIN_MOVE = 10;
    private Context mContext;
    /**
     * 1-based position of the displayed child in vflp_help: 1 is the first page and
     * pageViewList.size() the last, which is how onFling finds the ends; onDestroy uses
     * currentIndex-1 to reach the shown PageView.
     */
    private int currentIndex = 1;
    private TextView tv_back,tv_title,tv_thumbnail;
    private RelativeLayout layout_book;
    private LinearLayout layout_content;
    /**
     * Page number shown in the title. It starts from the first entry's page_index, moves by one
     * per fling and is reset from the chosen entry's page_index after the thumbnail screen
     * returns; 0 shows the cover title.
     */
    private int currentPage = 0;
    PagesInfo bookInfo;
    /**
     * Filled by loadPageInfoFromDiskFile; renderPageView adds views in list order, so entry i
     * matches flipper child i.
     */
    List<PageAttachModel> pageList; // 具体的所有的页数数据
    private List<PageView> pageViewList; // 页面的View
    /**
     * Remote zip URL from readModel; its last path segment names the local zip file.
     */
    private String bookURl = null;
    /**
     * zipName is the local zip path; infoFolderPath is the unpacked book folder (book folder plus
     * gid) holding "info" and the media files.
     */
    private String zipName, infoFolderPath;
    private CircularProgressBar progressBar;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private KMFileDownloadAsyncTask fileDownAsyncTask;
    private ReadModel readModel;
    /**
     * Request code for the thumbnail screen, matched in onActivityResult.
     */
    private final int requestCode = 555;
    private MyGestureListener mgListener;
    private PageAudioPlayerView audioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_flip);
        // Views must be bound first, because tv_back is used just below and loadBookZip touches
        // progressBar and layout_book.
        initFlipView();
        readModel = (ReadModel) getIntent().getSerializableExtra("readModel");
       String from_task_to = getIntent().getStringExtra("fromTaskTo");
        // When opened from a task, the back button shows a close label; it still just calls
        // finish().
        if (from_task_to != null && !"".equals(from_task_to) && "fromTask".equals(from_task_to)){
            tv_back.setText("关闭");
        }
        // Without a ReadModel nothing is loaded and both lists stay null, which is why onDestroy
        // and onWindowFocusChanged check for null.
        if (readModel == null) return;
        pageList = new ArrayList<>();
        bookURl = readModel.getZip_path();
        pageViewList = new ArrayList<>();
        // The lists are created first because parsing and rendering add into them.
        loadBookZip();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizing waits for window focus so layout_content has a measured height; it is reapplied
        // on every focus gain.
        if (hasFocus && readModel != null) {
            LinearLayout.LayoutParams params;
            // Shape 3 gets a 900x675 dp landscape box; any other shape gets a 675x675 dp square.
            if (readModel.getShape() == 3) { // 横版的
                int width = KMDisplayUtil.dp2px(PageViewActivity.this, 900);
                int height = KMDisplayUtil.dp2px(PageViewActivity.this, 675);
                params = (LinearLayout.LayoutParams) layout_book.getLayoutParams();
                params.width = width;
                params.height = height;
                layout_book.setLayoutParams(params);

                float bookHeight = (float) (KMDisplayUtil.dp2px(PageViewActivity.this, 675) * 1.0);
                float contentHeight = (float) (layout_content.getHeight() * 1.0);
                // Only the height is compared. Example: 675 dp at density 2 is 1350 px; with
                // content 1080 px high the scale is 1080/1350 = 0.8, applied to both axes so the
                // book keeps its proportions.
                if (bookHeight > contentHeight) {
                    float scale = contentHeight / bookHeight;
                    layout_book.setScaleX(scale);
                    layout_book.setScaleY(scale);
                }
            } else {
                int width = KMDisplayUtil.dp2px(PageViewActivity.this, 675);
                int height = KMDisplayUtil.dp2px(PageViewActivity.this, 675);
                params = (LinearLayout.LayoutParams) layout_book.getLayoutParams();
                params.width = width;
                params.height = height;
                layout_book.setLayoutParams(params);

                float bookHeight = (float) (KMDisplayUtil.dp2px(PageViewActivity.this, 675) * 1.0);
                float contentHeight = (float) (layout_content.getHeight() * 1.0);
                if (bookHeight > contentHeight) {
                    float scale = contentHeight / bookHeight;
                    layout_book.setScaleX(scale);
                    layout_book.setScaleY(scale);
                }
            }

        }
    }

    private void loadBookZip() {
       /* 显示进度条，隐藏 布局 */
        progressBar.setVisibility(View.VISIBLE);
        // The book stays invisible until setPageViewList shows it after rendering.
        layout_book.setVisibility(View.INVISIBLE);

        if (bookURl != null) {
            // A URL ending in "/abc.zip" gives "<book folder>/abc.zip", which downloadZip's
            // success callback hands to unCompressZipFile.
            zipName = KMFolderManager.bookFolderPath(PageViewActivity.this) + File.separator + bookURl.substring(bookURl.lastIndexOf("/") + 1);
            KMFileUtil.deleteFolderFile(zipName, true);
            infoFolderPath = KMFolderManager.bookFolderPath(PageViewActivity.this) + File.separator + readModel.getGid();
            File infoFolder = new File(infoFolderPath);
            // No unpacked folder means a fresh download. An existing folder is reused only when
            // isAvailable finds it newer than the model's update time; otherwise it is removed and
            // downloaded again.
            if (!infoFolder.exists()) {
                downloadZip();
            } else {
                // On the reuse path nothing is downloaded, so the progress bar is hidden at once.
                progressBar.setVisibility(View.GONE);
                if (isAvailable(infoFolderPath)) {
                    if (parseOject()) renderPageView();
                } else {
                    KMFileUtil.deleteFolderFile(infoFolderPath, true);
                    downloadZip();
                }
            }
        }
    }


    /**
     * 文件下载
     */
    public void downloadZip() {
        fileDownAsyncTask = new KMFileDownloadAsyncTask(bookURl, KMFolderManager.bookFolderPath(PageViewActivity.this));
        // Runs on the thread pool executor rather than AsyncTask's default serial executor, so it
        // does not wait behind other AsyncTasks.
        fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
            @Override
            public void onProgressUpdate(Integer value) {
                // The download progress value is passed straight to the circular bar.
                progressBar.setProgress(value);
            }

            @Override
            public void onDownloadSuccess() {
                // The order matters: the folder must exist before parsing, and pageList must be
                // filled before rendering.
                unCompressZipFile(zipName);
                if (!parseOject()) return;
                renderPageView();
            }
        });
    }

    /**
     * Returns false when the unpacked folder is absent, for example when unCompressZipFile caught
     * and logged an unzip error, so rendering is skipped.
     */
    private boolean parseOject() {
        File bookInfoFile = new File(infoFolderPath);
        if (bookInfoFile.exists()) {
            return loadPageInfoFromDiskFile();
        }
        return false;
    }

    private void initFlipView() {
        progressBar = findViewById(R.id.progressbar);
        layout_content = findViewById(R.id.layout_content);
        layout_book = findViewById(R.id.layout_book);
        mContext = this;
        mgListener = new MyGestureListener();
        // Every activity touch is routed through this detector to MyGestureListener via
        // onTouchEvent.
        mDetector = new GestureDetector(this, mgListener);
        vflp_help = findViewById(R.id.viewflip);
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        audioView = findViewById(R.id.audioView);
        tv_thumbnail = findViewById(R.id.tv_thumbnail);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the thumbnail screen with the whole pageList, the book folder and the flipper's
        // 0-based displayed child; the chosen page comes back in onActivityResult.
        tv_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PageViewActivity.this, BookThumbnailActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because pageList is created as an ArrayList in onCreate.
                bundle.putSerializable("bookData", (Serializable) pageList);
                bundle.putString("bookPath", infoFolderPath);
                bundle.putInt("currentPage", vflp_help.getDisplayedChild());
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is the constant 555.
        if (requestCode == this.requestCode) {
            if (resultCode != RESULT_OK) return;
            // The result is a 0-based flipper index (0 if missing). currentIndex becomes index+1
            // to keep its 1-based rule, and currentPage is read from that entry's page_index, not
            // from the index itself.
            int index = data.getIntExtra("currentPage", 0);
            if (vflp_help != null) {
                vflp_help.setDisplayedChild(index );
                currentIndex = index + 1;
                currentPage = pageList.get(index).getPage_index();
                // A page_index of 0 shows the cover title with the page total; otherwise "page n
                // of total".
                tv_title.setText(currentPage == 0 ? "封面(共" + pageList.size() + "页)" : "第" + currentPage + "页(共" + pageList.size() + "页)");
            }
        }
    }

    /**
     * 加载页面信息
     */
    public boolean loadPageInfoFromDiskFile() {
        String infoFile = infoFolderPath + File.separator + "info";
        File file = new File(infoFile);
        // Lines are joined without newlines; only the "dict" check and the JSON parse read this
        // text.
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        String str = "";
        String firstString = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            reader.close();
            firstString = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            firstString = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        // A failed read yields false, so the caller skips rendering.
        if (firstString == null) {
            return false;
        }
        // The format is chosen by content: text containing "dict" anywhere is read as a plist,
        // anything else as JSON for PagesInfo.
        if (!firstString.contains("dict")) {
            Gson gson = new Gson();
            bookInfo = gson.fromJson(firstString, PagesInfo.class);
            // The JSON branch clears pageList first and returns true only if at least one page was
            // loaded.
            pageList.clear();
            if (bookInfo != null) {
                pageList.addAll(bookInfo.getPages());
            }
            return !pageList.isEmpty();
        } else {
            FileInputStream fileInputStream = null;
            try {
                // The file is reopened as a byte stream for the SAX parser.
                fileInputStream = new FileInputStream(infoFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = null;
            try {
                parser = factory.newSAXParser();
                PlistHandler handler = new PlistHandler();
                parser.parse(fileInputStream, handler);
                HashMap<String, Object> result = handler.getMapResult();

                // An optional book-level audio_name shows the audio player, with its file resolved
                // inside the book folder.
                Object audioName = result.get("audio_name");
                if (audioName != null) {
                    audioView.setVisibility(View.VISIBLE);
                    audioView.setAudioPath(infoFolderPath + File.separator + audioName.toString());
                }
                ArrayList<HashMap<String, Object>> pageRoot = new ArrayList<>();
                // The "pages" entry is read as a list of dicts, one per page.
                pageRoot.addAll((ArrayList<HashMap<String, Object>>) result.get("pages"));
                for (int i = 0; i < pageRoot.size(); i++) {
                    PageAttachModel pageModel = new PageAttachModel();
                    // This local list shadows the field: it holds one page's attachments, and the
                    // field is reached as this.pageList below.
                    List<AttachViewModel> pageList = new ArrayList<>();
                    ArrayList<HashMap<String, Object>> attachRoot = new ArrayList<>();
                    attachRoot.addAll((ArrayList<HashMap<String, Object>>) pageRoot.get(i).get("attach_list"));
                    // Each attachment dict becomes an AttachViewModel key by key; absent keys
                    // leave the model's defaults. Numbers go through toString and parse, so both
                    // plist integers and reals work, while the boolean keys are cast directly and
                    // must hold Boolean values.
                    for (int j = 0; j < attachRoot.size(); j++) {
                        AttachViewModel model = new AttachViewModel();
                        Object type = attachRoot.get(j).get("type");
                        if (type != null)
                            model.setAttachType(AttachType.valueOf(Integer.parseInt(type.toString())));
                        Object img_name = attachRoot.get(j).get("img_name");
                        if (img_name != null)
                            model.setImgName(img_name.toString());
                        Object video_name = attachRoot.get(j).get("video_name");
                        if (video_name != null)
                            model.setVideo_name(video_name.toString());
                        Object audio = attachRoot.get(j).get("audio_name");
                        if (audio != null)
                            model.setAudio_name(audio.toString());
                        Object text = attachRoot.get(j).get("text");
                        if (text != null)
                            model.setText(text.toString());
                        Object text_font_size = attachRoot.get(j).get("text_font_size");
                        if (text_font_size != null)
                            model.setTextFontSize(Float.parseFloat(text_font_size.toString()));
                        Object is_bold = attachRoot.get(j).get("is_bold");
                        if (is_bold != null)
                            model.isBold((boolean) is_bold);
                        Object is_italic = attachRoot.get(j).get("is_italic");
                        if (is_italic != null)
                            model.isItalic((boolean) is_italic);
                        Object is_underLine = attachRoot.get(j).get("is_underline");
                        if (is_underLine != null)
                            model.setUnderline((Boolean) is_underLine);
                        Object textColor = attachRoot.get(j).get("text_color");
                        if (textColor != null)
                            model.setText_color(textColor.toString());
                        Object backgroundColor = attachRoot.get(j).get("bg_color");
                        if (backgroundColor != null)
                            model.setBg_color(backgroundColor.toString());
                        Object rotate = attachRoot.get(j).get("rotate");
                        if (rotate != null)
                            model.setRotate(Float.parseFloat(rotate.toString()));
                        Object is_lock = attachRoot.get(j).get("is_locked");
                        // Unlike the other keys, is_locked is passed on even when null.
                        model.isLocked(is_lock);
                        Object width = attachRoot.get(j).get("width");
                        if (width != null)
                            model.setWidth(Float.parseFloat(width.toString()));
                        Object height = attachRoot.get(j).get("height");
                        if (height != null)
                            model.setHeight(Float.parseFloat(height.toString()));
                        Object center_px = attachRoot.get(j).get("center_px");
                        if (center_px != null)
                            model.setCenterPX(Float.parseFloat(center_px.toString()));
                        Object center_py = attachRoot.get(j).get("center_py");
                        if (center_py != null)
                            model.setCenterPY(Float.parseFloat(center_py.toString()));
                        // a, b, c, d, tx and ty are copied as floats under the same names.
                        Object a = attachRoot.get(j).get("a");
                        if (a != null)
                            model.setA(Float.parseFloat(a.toString()));
                        Object b = attachRoot.get(j).get("b");
                        if (b != null)
                            model.setB(Float.parseFloat(b.toString()));

                        Object c = attachRoot.get(j).get("c");
                        if (c != null)
                            model.setC(Float.parseFloat(c.toString()));

                        Object d = attachRoot.get(j).get("d");
                        if (d != null)
                            model.setD(Float.parseFloat(d.toString()));

                        Object tx = attachRoot.get(j).get("tx");
                        if (tx != null)
                            model.setTx(Float.parseFloat(tx.toString()));

                        Object ty = attachRoot.get(j).get("ty");
                        if (ty != null)
                            model.setTy(Float.parseFloat(ty.toString()));

                        Object web_url = attachRoot.get(j).get("web_url");
                        if (web_url != null)
                            model.setWeb_url(web_url.toString());

                        pageList.add(model);
                    }
                    // Attachments keep their plist order.
                    pageModel.setAccessoryList(pageList);
                    // Page-level keys: background type, page number, thumbnail file name and
                    // background color.
                    Object bg_type = pageRoot.get(i).get("bg_type");
                    if (bg_type != null)
                        pageModel.setBg_type(Integer.parseInt(bg_type.toString()));

                    Object page_index = pageRoot.get(i).get("page_index");
                    if (page_index != null)
                        pageModel.setPage_index(Integer.parseInt(page_index.toString()));

                    Object thumbnail_name = pageRoot.get(i).get("thumbnail_name");
                    if (thumbnail_name != null)
                        pageModel.setThumbnail_name(thumbnail_name.toString());

                    Object background_color = pageRoot.get(i).get("bg_color");
                    if (background_color != null)
                        pageModel.setBg_color(background_color.toString());

                    // Each parsed page is appended to the field; this branch does not clear
                    // pageList first.
                    this.pageList.add(pageModel);
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (SAXException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }
        // Reached only by the plist branch, which returns true after a full parse whatever the
        // page count.
        return true;
    }

    /**
     * 为每页数据创建 View 并显示
     */
    public void renderPageView() {
        // With no pages nothing is built, and the book layout stays hidden.
        if (!pageList.isEmpty()) {
            // The title starts from the first entry's page_index, so a book whose first page has
            // index 0 opens on the cover title.
            currentPage = pageList.get(0).getPage_index();
            if (currentPage == 0) {
                tv_title.setText("封面(共" + pageList.size() + "页)");
            } else {
                tv_title.setText("第" + currentPage + "页(共" + pageList.size() + "页)");
            }
            // Cleared so a second render does not keep views from an earlier one.
            pageViewList.clear();
            for (int i = 0; i < pageList.size(); i++) {
                PageView pageView = new PageView(PageViewActivity.this, null);
                // The PageView gets the gid, not infoFolderPath, as its book path.
                pageView.setBookPath(readModel.getGid());
                pageView.setPageData(pageList.get(i));
                pageViewList.add(pageView);
            }
            setPageViewList(pageViewList);
        }

    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result is the detector's, which is true once onFling handled a swipe.
        return mDetector.onTouchEvent(event);
    }

    /**
     * 手势控制类
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        //如果是手指在滑动时触发的这个方法： e1 表示的是第一次触碰的时候， e2表示的是手指抬起时候的点  velocityX  水平方向速度   velocityY 是竖直方向速度
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Start x minus end x above MIN_MOVE is a left swipe to the next page; for example 300
            // to 250 moves 50 px. Flings within 10 px horizontally fall through and return true.
            if (e1.getX() - e2.getX() > MIN_MOVE) {  // 往左划
                // On the last child a toast is shown and the flipper does not move.
                if (currentIndex == pageViewList.size()) {  // 最后一页
                    Toast.makeText(PageViewActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
                    return false;
                }
                vflp_help.setInAnimation(mContext, R.anim.right_in);
                vflp_help.setOutAnimation(mContext, R.anim.right_out);
                vflp_help.showNext();
                // currentPage steps by one here rather than being read from pageList, and going
                // forward always uses the numbered title.
                currentPage++;
                currentIndex++;
                tv_title.setText("第" + currentPage + "页(共" + pageList.size() + "页)");
            } else if (e2.getX() - e1.getX() > MIN_MOVE) { // 往右滑动
                // On the first child a toast is shown and the flipper does not move.
                if (currentIndex == 1) {
                    Toast.makeText(PageViewActivity.this, "第一页", Toast.LENGTH_SHORT).show();
                    return false;
                }
                vflp_help.setInAnimation(mContext, R.anim.left_in);
                vflp_help.setOutAnimation(mContext, R.anim.left_out);
                vflp_help.showPrevious();
                currentPage--;
                currentIndex--;
                // Stepping back to page 0 restores the cover title.
                if (currentPage == 0) {
                    tv_title.setText("封面(共" + pageList.size() + "页)");
                } else {
                    tv_title.setText("第" + currentPage + "页(共" + pageList.size() + "页)");
                }
            }
            return true;
        }
    }

    /**
     * 将每页的 View 添加到翻页控件中
     */
    public void setPageViewList(List<PageView> viewList) {
        // renderPageView passes the same list object, so this assignment keeps the field as it is.
        pageViewList = viewList;
        if (!pageViewList.isEmpty()) {
            for (int i = 0; i < pageViewList.size(); i++) {
                View view = pageViewList.get(i);
                // Views are added in list order, so child i shows pageList entry i, matching the
                // indexes used by the thumbnail screen.
                vflp_help.addView(view);
            }
        }
        // Hiding the progress bar and showing the book happens here, after the views are in place.
        progressBar.setVisibility(View.GONE);
        layout_book.setVisibility(View.VISIBLE);
    }

    /**
     * 判断书籍包是否可用
     */
    public boolean isAvailable(String bookPath) {
        // Returns true only when the folder exists and was last modified strictly after
        // readModel's update_on. An older or equal time removes the folder; any exception (such as
        // a date that fails to parse) gives false without removing anything.
        boolean returnVal = false;
        if (readModel == null)
            return returnVal;
        File file = new File(bookPath);
        if (file.exists()) {
            try {
                File f = new File(bookPath);
                // The folder's modification time is formatted in this pattern so both sides go
                // through KMDate.convertToDate the same way; for example 10:05 against an
                // update_on of 10:00 keeps the folder, and 10:00 against 10:00 does not.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String oldStr = sdf.format(f.lastModified());
                if (KMDate.convertToDate(oldStr).compareTo(KMDate.convertToDate(readModel.getUpdate_on())) > 0) {
                    returnVal = true;
                } else {
                    KMFileUtil.deleteFolderFile(bookPath, true);
                }
            } catch (Exception ignore) {
            }
        }
        return returnVal;
    }

    /**
     * 解压缩
     */
    public void unCompressZipFile(String zipFileString) {
        // Unzips only into a folder that does not exist yet, never over one; a null path does
        // nothing, and errors are only logged, so parseOject later finds no folder and returns
        // false.
        try {
            if (zipFileString != null) {
                File infoFolder = new File(infoFolderPath);
                if (!infoFolder.exists()) {
                    KMZipUtil.UnZipFolder(zipFileString, infoFolderPath);
                }
            }
        } catch (Exception e) {
            Log.d("bookinfo", "unzip failed" + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download still in progress when the screen goes away.
        if (fileDownAsyncTask != null) {
            fileDownAsyncTask.cancel(true);
        }
        // Stops the book-level player, which initFlipView bound in every case.
        audioView.stopPlayAudio();
        if (pageViewList != null && pageViewList.size() > 0){
            // Only the page at currentIndex-1, the one on screen, has its players stopped.
            pageViewList.get(currentIndex-1).stopPlayers();
        }
    }

}
