package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;

/**
 * Row of FileQuestionAdapter: a file answer's preview or file-type icon, its name and a delete icon.
 */
public class FileView extends LinearLayout {

    private ImageView filePreview;
    private TextView fileName;
    private ImageView deleteImage;

    public FileView(Context context) {
        super(context);
        inflate(context, R.layout.file_view, this);
        filePreview = (ImageView) findViewById(R.id.filePreview);
        fileName = (TextView) findViewById(R.id.fileName);
        deleteImage = (ImageView) findViewById(R.id.fileDelete);
    }

    public void setFileName(String name) {
        fileName.setText(name == null ? "" : name);
    }

    public void setPreviewImage(Bitmap bitmap) {
        filePreview.setImageBitmap(bitmap);
    }

    /**
     * The icon follows the extension (QuestionnaireHelper.getFileTypeResource); an image without a
     * preview gets the no-image placeholder.
     */
    public void setFileTypeImage(String name) {
        String extension = (name != null && name.lastIndexOf('.') >= 0) ? name.substring(name.lastIndexOf('.')) : null;
        int resourceID = QuestionnaireHelper.getFileTypeResource(extension);
        filePreview.setImageResource(resourceID != 0 ? resourceID : R.drawable.noimage);
    }

    public View getDeleteImage() {
        return deleteImage;
    }
}
