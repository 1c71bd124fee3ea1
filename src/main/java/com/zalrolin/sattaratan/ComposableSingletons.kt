/*
 * Holds the fixed composable lambdas that AppNavigation passes into slots: icons, field labels,
 * button texts, image loading and error views, and the top-bar header. AppNavigation runs with
 * this object as receiver, so each slot simply names one of these values. Image lambdas take
 * Coil's SubcomposeAsyncImageScope receiver and the painter state, matching SubcomposeAsyncImage's
 * loading and error parameters. Button texts take a RowScope receiver to fit a button's content
 * slot.
 */
package com.zalrolin.sattaratan

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope

/**
 * Each lambda is stored once in this object, so every recomposition passes the same instance to
 * its slot instead of allocating a new one.
 */
object ComposableSingletons {
  /**
   * Back arrow for the login screen's top bar. The AutoMirrored variant flips in right-to-left
   * layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back"
        )
  }

  /**
   * Spinner shown while the logo on the login screen loads.
   */
  internal val loadingIndicator: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
      @Composable
      {
        CircularProgressIndicator()
      }
  /**
   * Shown in place of the image when loading fails, so the brand name still appears as text.
   */
  internal val brandErrorTitle: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
      @Composable
      {
        Text(
          text = "Satta ratan",
          style = MaterialTheme.typography.headlineLarge
        )
      }
  /**
   * Label for the login identifier field, which accepts either a mobile number or a username.
   */
  internal val mobileOrUsernameLabel: @Composable () -> Unit = {
    Text(text = "Mobile Number or Username")
  }

  /**
   * Placeholder example for the identifier field, passed as its hint.
   */
  internal val mobileHint: @Composable () -> Unit = {
    Text(text = "e.g. 9876543210 or player01")
  }

  /**
   * Password label for the login tab. The register tab uses its own lambda with the same text.
   */
  internal val passwordLabel: @Composable () -> Unit = {
    Text(text = "Password")
  }

  /**
   * Label for the full name field on the register tab.
   */
  internal val fullNameLabel: @Composable () -> Unit = {
    Text(text = "Full Name")
  }

  /**
   * The label states the 10-digit length but does not enforce it.
   */
  internal val mobileDigitsLabel: @Composable () -> Unit = {
    Text(text = "Mobile Number (10 digits)")
  }

  /**
   * Label for the username field on the register tab.
   */
  internal val usernameLabel: @Composable () -> Unit = {
    Text(text = "Username")
  }

  /**
   * Label for the email field on the register tab.
   */
  internal val emailLabel: @Composable () -> Unit = {
    Text(text = "Email Address")
  }

  /**
   * Password label for the register tab. Its text matches passwordLabel.
   */
  internal val registerPasswordLabel: @Composable () -> Unit = {
    Text(text = "Password")
  }

  /**
   * The RowScope receiver fits the content slot of a button.
   */
  internal val registerButtonText: @Composable RowScope.() -> Unit = {
    Text(
          text = "New here? Register",
          color = BrandOrange,
          fontWeight = FontWeight.Bold
        )
  }

  /**
   * Tab switch shown on the register tab that leads back to the login form.
   */
  internal val loginButtonText: @Composable RowScope.() -> Unit = {
    Text(
          text = "Already registered? Login",
          color = BrandOrange,
          fontWeight = FontWeight.Bold
        )
  }

  /**
   * A null description marks this icon as decorative, so screen readers skip it. The standalone
   * update icon below is described instead.
   */
  internal val updateIcon: @Composable () -> Unit = {
    Icon(
          imageVector = Icons.Default.SystemUpdate,
          contentDescription = null,
          tint = BrandOrange
        )
  }

  /**
   * Title of the update dialog.
   */
  internal val updateAvailableText: @Composable () -> Unit = {
    Text("Update Available")
  }

  /**
   * Confirm action of the update dialog, in bold brand orange so it stands out from Later.
   */
  internal val downloadButtonText: @Composable RowScope.() -> Unit = {
    Text(
          text = "Download",
          color = BrandOrange,
          fontWeight = FontWeight.Bold
        )
  }

  /**
   * Dismiss action of the update dialog, in grey and normal weight so it reads as the lesser
   * choice.
   */
  internal val laterButtonText: @Composable RowScope.() -> Unit = {
    Text(
          text = "Later",
          color = OnBrandSubtle
        )
  }

  /**
   * The colour is read from the theme at composition, so logout follows the active scheme's error
   * colour.
   */
  internal val logoutButtonText: @Composable RowScope.() -> Unit = {
    Text(
          text = "Logout",
          color = MaterialTheme.colorScheme.error
        )
  }

  // ── Header composables ───────────────────────────────────────────────────

  internal val logoLoading: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
      @Composable {}
  /**
   * Both logo slots draw nothing, so while the logo loads or if it fails, the header shows only
   * the title and the 6dp gap.
   */
  internal val logoError: (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
      @Composable {}
  /**
   * Top-bar title: the app name followed by a small logo.
   */
  internal val headerRow: @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
          // The tests use this title text to recognise the screen shown after login.
          Text("Satta Matka Ratan")
          Spacer(Modifier.width(6.dp))
          // Coil takes the drawable resource id directly as the model. The 22dp size and 4dp clip
          // keep the logo at roughly text height in the row.
          SubcomposeAsyncImage(
            model = R.drawable.logo,
            contentDescription = "Logo",
            modifier = Modifier.size(22.dp).clip(RoundedCornerShape(4.dp)),
            loading = logoLoading,
            error = logoError,
            contentScale = ContentScale.Fit
          )
        }
  }

  /**
   * Drawer button in the top bar, labelled Menu for screen readers.
   */
  internal val menuIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu")
  }

  /**
   * Unlike the dialog icon, this one is described because it appears on its own without
   * accompanying text.
   */
  internal val updateAvailableIcon: @Composable () -> Unit = {
    Icon(
          imageVector = Icons.Default.SystemUpdate,
          contentDescription = "Update available",
          tint = BrandOrange
        )
  }

  /**
   * Button text on the failed-load view. Tapping the button reruns the config load.
   */
  internal val retryButtonText: @Composable RowScope.() -> Unit = {
    Text("Retry")
  }

  /**
   * Spinner for the logo on the failed-load view.
   */
  internal val retryLoadingIndicator:
      (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
      @Composable
      {
        CircularProgressIndicator()
      }
  /**
   * Brand name shown on the failed-load view if the logo cannot be drawn.
   */
  internal val retryBrandErrorTitle:
      (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
      @Composable
      {
        Text(
          text = "Satta Ratan",
          style = MaterialTheme.typography.headlineLarge
        )
      }
  /**
   * Spinner for the logo on the first-load splash.
   */
  internal val splashLoadingIndicator:
      (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
      @Composable
      {
        CircularProgressIndicator()
      }
  /**
   * Brand name shown on the splash if the logo cannot be drawn.
   */
  internal val splashBrandErrorTitle:
      (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
      @Composable
      {
        Text(
          text = "Satta ratan",
          style = MaterialTheme.typography.headlineLarge
        )
      }
}
