package no.zentelix.sykepleien.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.entitlement.EntitlementService;
import no.zentelix.sykepleien.android.library.CoverGridView;
import no.zentelix.sykepleien.android.library.LibraryInfoView;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.utils.AssetUtils;
import no.zentelix.sykepleien.android.utils.ExternalIntentHandler;

/**
 * The launcher: the HTML library when the app has one (assets/library/index.html), else the native
 * cover grid with its info text, below the entitlement banner when the app has one
 * (assets/banner/index.html). The library is read again each time the screen resumes.
 */
public class LibraryActivity extends Activity
{
	/** The scheme of the info text's link that opens sign-in. */
	private static final String SIGN_IN_SCHEME = "signin";

	@Inject LibraryModel _libraryModel;
	@Inject AssetUtils _assetUtils;
	@Inject ExternalIntentHandler _externalIntentHandler;
	@Inject EntitlementService _entitlementService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((MainApplication)getApplication()).getApplicationGraph().inject(this);

		if (_assetUtils.isHtmlLibraryAvailable())
		{
			setContentView(R.layout.html_library_layout);
			return;
		}

		setContentView(R.layout.library_layout);
		if (_assetUtils.evaluateBannerAvailability())
		{
			((ViewStub)findViewById(R.id.banner_stub)).inflate();
		}

		CoverGridView coverGridView = (CoverGridView)findViewById(R.id.cover_grid);
		LibraryInfoView libraryInfoView = (LibraryInfoView)getLayoutInflater().inflate(R.layout.library_info_layout, coverGridView, false);
		libraryInfoView.setOnLinkClickListener(new LibraryInfoView.OnLinkClickListener()
		{
			@Override
			public void onClick(String url)
			{
				Uri uri = Uri.parse(url);
				if (SIGN_IN_SCHEME.equals(uri.getScheme()))
				{
					showAuthentication();
				}
				else
				{
					_externalIntentHandler.handleUri(uri);
				}
			}
		});
		coverGridView.addHeaderView(libraryInfoView, null, false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_libraryModel.refresh();
	}

	/**
	 * The sign-in dialog: an empty field is refused before any call, a refusal is shown in the dialog
	 * and keeps it open, a sign-in closes it.
	 */
	public void showAuthentication()
	{
		View view = getLayoutInflater().inflate(R.layout.sign_in_dialog, null);
		final EditText userNameField = (EditText)view.findViewById(R.id.signin_user_name);
		final EditText passwordField = (EditText)view.findViewById(R.id.signin_password);
		final TextView messageView = (TextView)view.findViewById(R.id.signin_message);
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.signin_title)
			.setView(view)
			.setPositiveButton(R.string.signin_button, null)
			.setNegativeButton(R.string.signin_cancel, null)
			.create();
		dialog.show();
		// Set after show() so that a click does not close the dialog by itself.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				String userName = userNameField.getText().toString().trim();
				String password = passwordField.getText().toString();
				if (userName.isEmpty() || password.isEmpty())
				{
					messageView.setText(R.string.signin_empty_fields);
					return;
				}
				messageView.setText(R.string.signin_in_progress);
				_entitlementService.signIn(userName, password, new EntitlementService.SignInCallback()
				{
					@Override
					public void onSignedIn()
					{
						dialog.dismiss();
					}

					@Override
					public void onSignInFailed(String message)
					{
						messageView.setText(message);
					}
				});
			}
		});
	}
}
