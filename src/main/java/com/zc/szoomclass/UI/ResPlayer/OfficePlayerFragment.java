/*
 * Shows an icon and a prompt for an office document type, and on a button tap hands the file to
 * another installed app. The extension drives all of it. setFileExt lowercases it and refreshes
 * the icon and prompt if the view exists, and onCreateView shows the value set so far. The click
 * handler picks a Word, Excel, PDF or PowerPoint intent from it. Before starting the activity it
 * checks that some app can handle the intent. It shows a timed error dialog when the extension is
 * null or no app matches. The file path is read at tap time, so setFilePath must have been called
 * by then.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.file.KMFileIntent;
import com.zc.szoomclass.DataManager.DataModel.FileRes;
import com.zc.szoomclass.R;

/**
 * 播放office文件（excel，word，ppt，pdf）的播放器界面
 * 打开时会调用别的应用进行打开
 */
public class OfficePlayerFragment extends Fragment {


    /**
     * 展示文档图标
     */
    private ImageView typeImageView;
    /**
     * 提示文档类型
     */
    private TextView promptTextView;
    /**
     * 打开按钮，点击会调用别的应用来打开文件
     */
    private Button openBtn;
    public Context context;
    private String fileExt;
    /**
     * 文档路径
     */
    private String filePath;
    public FileRes fileRes;

    public OfficePlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept so the click handler can pass it to the KMFileIntent helpers.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_player_office,  container, false);
        typeImageView = (ImageView) v.findViewById(R.id.office_player_type_imageview);
        promptTextView = (TextView) v.findViewById(R.id.office_player_prompt_textview);
        openBtn = (Button) v.findViewById(R.id.office_player_open_btn);

        // The icon and prompt show the fileExt set so far; setFileExt shows a later one.
        typeImageView.setImageResource(FileRes.fileTypeImageForExt(fileExt));
        promptTextView.setText("本文档为"+ FileRes.fileTypeNameForExt
                (fileExt)+"格式 请使用其他程序打开");
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch below passes this intent and filePath to KMFileIntent. An extension
                // outside the four groups leaves it a bare ACTION_VIEW intent. Availability is
                // asked of the intent once it has the file and its type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The string checks are case sensitive, which works because setFileExt lowercases:
                // "PDF" is stored as "pdf" and takes the pdf branch.
                if(null != fileExt){
                    if(fileExt.equals("doc") || fileExt.equals("docx")){
                        intent = KMFileIntent.getWordFileIntent(context,filePath,intent);
                    }else if(fileExt.equals("xls") || fileExt.equals("xlsx")){
                        intent = KMFileIntent.getExcelFileIntent(context,filePath,intent);
                    }else if(fileExt.equals("pdf")){
                        intent = KMFileIntent.getPdfFileIntent(context,filePath,intent);
                    }else if(fileExt.equals("ppt")||fileExt.equals("pptx")){
                        intent = KMFileIntent.getPptFileIntent(context,filePath,intent);
                    }
                }
                // A null extension short-circuits before the availability check and goes straight
                // to the error dialog, whose message also passes that null to fileTypeNameForExt.
                if(null == fileExt || !KMFileIntent.isIntentAvailable(getActivity(), intent)){
                    String message = "请安装"+ FileRes.fileTypeNameForExt(fileExt)+"播放器后再进行查看";
                    KMAlertDialog alertDialog = new KMAlertDialog();
                    alertDialog.showSweetErrorDialog(getActivity(), "打开失败", message, 1000L);
                    return;
                }
                // Any exception from starting the chosen app is only logged; the user gets no
                // dialog in that case.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("OfficePlayerFragment","尝试寻设备上的应用来打开文件时报错", e);
                }
            }
        });

        return v;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFile(FileRes fileRes){
        this.fileRes = fileRes;
    }

    public void setFileExt(String fileExt) {
        // Lowercasing lets "DOCX" match the "docx" checks in the click handler; null stays null.
        if (fileExt != null){
            this.fileExt = fileExt.toLowerCase();
        } else {
            this.fileExt = fileExt;
        }
        // typeImageView and promptTextView are set together in onCreateView, so checking one is
        // enough. Before then only the field is set, and onCreateView shows it later.
        if (typeImageView != null){
            typeImageView.setImageResource(FileRes.fileTypeImageForExt(this.fileExt));
            promptTextView.setText("本文档为"+ FileRes.fileTypeNameForExt(this.fileExt)+"格式 请使用其他程序打开");
        }
    }
}
