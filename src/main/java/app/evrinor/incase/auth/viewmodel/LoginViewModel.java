/*
 * Exposes the Users repository's login data to the UI and forwards login and refresh requests to
 * the Users and DeskDrawer singletons. It holds no state of its own beyond the references taken in
 * the constructor.
 */
package app.evrinor.incase.auth.viewmodel;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.database.entity.LoginCredentials;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Users;

public class LoginViewModel extends AndroidViewModel {

    Users users;
    public MutableLiveData<String> loginAttemptErrors = new MutableLiveData<>();
    /**
     * Taken once from Users at construction; observers see whatever Users posts to it.
     */
    public LiveData<LoginCredentials> loginCredentials;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        users = Users.getInstance(application.getApplicationContext());
        loginCredentials = users.getLoginCredentials();
    }

    public void logMeIn(String username, String password) {
        users.logMeIn(username, password);
    }

    public LoginCredentials getLoginCredentials(){
        return users.getLoginCredentialsSync();
    }

    /**
     * Returns the repository's loginErrorsLiveData, the same object init clears, so errors posted
     * by Users reach the caller.
     */
    public MutableLiveData<String> getLoginAttemptErrors(){
        return users.loginErrorsLiveData;
    }

    public void init(){
        // Clears any error left from an earlier attempt. postValue applies the value later on the
        // main thread, not immediately.
        users.loginErrorsLiveData.postValue(null);
    }

    public void refreshDataForCase() {
        // Passes null where refreshCasesForUser passes a loading dialog.
        DeskDrawer.getInstance(getApplication()).refreshCaseDataForUser(null);
    }

    public void refreshCasesForUser(Dialog loadingIndicator) {
        DeskDrawer.getInstance(getApplication()).refreshCasesForUser(loadingIndicator);
    }
}
