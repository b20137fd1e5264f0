/*
 * Displays a Client from the arguments as rows of InformationWidget, and shows each row only when
 * its field is non-empty. Tapping the email, phone and mobile rows opens a mail app or the dialer.
 * Long-pressing email, phone, mobile, afm or doy copies the value to the clipboard and shows a
 * short toast. The host may implement OnFragmentInteractionListener, and onButtonPressed forwards
 * a URI to it when one is set.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.Client;
import ralmetix.Merchandizer.widgets.InformationWidget;

public class ClientInformationFragment extends Fragment {

    private static final String ARG_PARAM_CLIENT = "ARG_PARAM_CLIENT";

    private Client client;

    /**
     * Fetched lazily by getClipboardManager on the first copy.
     */
    private ClipboardManager clipboardManager;

    private OnFragmentInteractionListener mListener;

    public static ClientInformationFragment newInstance(Client client) {
        ClientInformationFragment fragment = new ClientInformationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_CLIENT, client);
        fragment.setArguments(args);
        return fragment;
    }
    public ClientInformationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments client stays null. onViewCreated then throws on the first getter
            // inside its try, and every row stays hidden.
            client = getArguments().getParcelable(ARG_PARAM_CLIENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One try covers every row, so an exception in any row stops the rows after it, while rows
        // already shown stay visible.
        try {
            if (!TextUtils.isEmpty(client.getFirstName())) {
                final InformationWidget firstname = (InformationWidget) view.findViewById(R.id.firstName);
                // Name rows show the widget itself, while email, phone and mobile show an
                // enclosing layout.
                firstname.setVisibility(View.VISIBLE);
                firstname.setValue(client.getFirstName());
            }
            if (!TextUtils.isEmpty(client.getLastName())) {
                final InformationWidget lastname = (InformationWidget) view.findViewById(R.id.lastName);
                lastname.setVisibility(View.VISIBLE);
                lastname.setValue(client.getLastName());
            }
            if (!TextUtils.isEmpty(client.getEmail())) {
                final InformationWidget email = (InformationWidget) view.findViewById(R.id.email);
                // Visibility is set on emailLayout, not the widget, and tapping either the widget
                // or the layout opens the mail app.
                view.findViewById(R.id.emailLayout).setVisibility(View.VISIBLE);
                email.setValue(client.getEmail());
                email.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Copies the client's stored address and returns true, which consumes the
                        // press so no click follows.
                        getClipboardManager().setText(client.getEmail());
                        showCopyToClipboard();
                        return true;
                    }
                });

                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the widget's text rather than client.getEmail(), unlike the phone
                        // rows, which read the client field.
                        sendEmail(email.getText());
                    }
                });

                view.findViewById(R.id.emailLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendEmail(email.getText());
                    }
                });

            }

            if (!TextUtils.isEmpty(client.getPhone())) {
                InformationWidget phone = (InformationWidget) view.findViewById(R.id.phone);
                view.findViewById(R.id.phoneLayout).setVisibility(View.VISIBLE);
                phone.setValue(client.getPhone());
                phone.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getClipboardManager().setText(client.getPhone());
                        showCopyToClipboard();
                        return true;
                    }
                });

                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the widget or phoneimage dials the same stored
                        // client.getPhone().
                        makePhoneCall(client.getPhone());
                    }
                });

                view.findViewById(R.id.phoneimage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makePhoneCall(client.getPhone());
                    }
                });
            }
            if (!TextUtils.isEmpty(client.getMobile())) {
                InformationWidget mobile = (InformationWidget) view.findViewById(R.id.mobile);
                view.findViewById(R.id.mobileLayout).setVisibility(View.VISIBLE);
                mobile.setValue(client.getMobile());
                mobile.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getClipboardManager().setText(client.getMobile());
                        showCopyToClipboard();
                        return true;
                    }
                });

                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The mobile row repeats the phone pattern with mobileImage and
                        // client.getMobile().
                        makePhoneCall(client.getMobile());
                    }
                });

                view.findViewById(R.id.mobileImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makePhoneCall(client.getMobile());
                    }
                });
            }
            if (!TextUtils.isEmpty(client.getJobTitle())) {
                InformationWidget jobtitle = (InformationWidget) view.findViewById(R.id.jobtitle);
                jobtitle.setVisibility(View.VISIBLE);
                jobtitle.setValue(client.getJobTitle());
            }
            if (!TextUtils.isEmpty(client.getVatNumber())) {
                InformationWidget afm = (InformationWidget) view.findViewById(R.id.afm);
                afm.setVisibility(View.VISIBLE);
                afm.setValue(client.getVatNumber());
                // The afm and doy rows only copy on long press and have no tap action.
                afm.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getClipboardManager().setText(client.getVatNumber());
                        showCopyToClipboard();
                        return true;
                    }
                });
            }
            if (!TextUtils.isEmpty(client.getTaxOffice())) {
                InformationWidget  taxOffice = (InformationWidget) view.findViewById(R.id.doy);
                taxOffice.setVisibility(View.VISIBLE);
                taxOffice.setValue(client.getTaxOffice());
                taxOffice.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getClipboardManager().setText(client.getTaxOffice());
                        showCopyToClipboard();
                        return true;
                    }
                });
            }
            if (!TextUtils.isEmpty(client.getCompanyName())) {
                InformationWidget company = (InformationWidget) view.findViewById(R.id.company);
                company.setVisibility(View.VISIBLE);
                // The company and comments rows are display-only and have no listeners.
                company.setValue(client.getCompanyName());
            }
            if (!TextUtils.isEmpty(client.getComments())) {
                InformationWidget comments = (InformationWidget) view.findViewById(R.id.comments);
                comments.setVisibility(View.VISIBLE);
                comments.setValue(client.getComments());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showCopyToClipboard() {
        Toast.makeText(getContext(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    private void makePhoneCall(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed and the user still places the call. For example, 12345 becomes tel:12345.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void sendEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener is accepted here, unlike AssetListFragment, and mListener
        // stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Uses getContext(), so the fragment must be attached. The manager is cached after the first
     * call.
     */
    private ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
