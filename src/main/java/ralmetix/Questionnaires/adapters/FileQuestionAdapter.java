/*
 * Lists attached file answers as FileView rows, each showing the file name, a bitmap preview when
 * one is present or else an image chosen from the file name, and a delete icon. Tapping delete
 * hands that row's FileAnswer to the DeleteListener given at construction. The adapter does not
 * remove the item itself, so the listener must change the list.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.model.FileAnswer;
import ralmetix.Questionnaires.widgets.FileView;

import java.util.List;

public class FileQuestionAdapter extends ArrayAdapter<FileAnswer> {

    private DeleteListener deleteListener;

    public interface DeleteListener {
        void deleteFile(FileAnswer fileAnswer);
    }

    public FileQuestionAdapter(Context context, List<FileAnswer> objects, DeleteListener deleteListener) {
        super(context, 0, objects);
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final FileAnswer fileAnswer = getItem(position);

        // A recycled row is reused as it is, and its name, image and delete handler are all set
        // again below, so nothing from its previous item survives.
        if (convertView == null) {
            FileView fileView = new FileView(getContext());
            convertView = fileView;
        }

        ((FileView) convertView).setFileName(fileAnswer.getPhotoAnswer().getFileName());

        if (fileAnswer.getBitmap() != null) {
            ((FileView) convertView).setPreviewImage(fileAnswer.getBitmap());
        } else {
            ((FileView) convertView).setFileTypeImage(fileAnswer.getPhotoAnswer().getFileName());
        }

        ((FileView) convertView).getDeleteImage().setOnClickListener(new View.OnClickListener() {
            // Each bind replaces the earlier click listener with one that captures this position's
            // FileAnswer. When the listener is null, a tap does nothing.
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    deleteListener.deleteFile(fileAnswer);
                }
            }
        });

        return convertView;
    }
}
