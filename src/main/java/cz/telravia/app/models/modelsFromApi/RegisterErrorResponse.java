/*
 * Gson model of a registration error body in which each field holds the messages for one input;
 * toString flattens them into a single display string.
 */
package cz.telravia.app.models.modelsFromApi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisterErrorResponse{

    /**
     * Each element of the user list carries email messages, and toString reads only the first
     * element.
     */
    public class User {
        @SerializedName("email")
        private List<String> mEmail;

        public List<String> getEmail(){
            return mEmail;
        }
    }

    @SerializedName("user")
    private List<User> mUser;

    @SerializedName("phone")
    private List<String> mPhone;

    @SerializedName("birth_date")
    private List<String> mBirthDate;

    public List<User> getUser(){
        return mUser;
    }

    public List<String> getPhone(){
        return mPhone;
    }

    /**
     * Messages come in the order email, phone, birth date, one per line, and the last newline is
     * trimmed: phone [Invalid] and birth date [Required] give Invalid, a newline, then Required.
     * With no messages the result is an empty string.
     */
    @Override
    public String toString(){
        StringBuilder errorStrings = new StringBuilder();
        if(mUser!=null && mUser.size()>0){
            List<String> emailErrors = mUser.get(0).mEmail;
            if(emailErrors!=null){
                for(String item : emailErrors){
                    errorStrings.append(item).append('\n');
                }
            }
        }
        if(mPhone!=null){
            for(String item : mPhone){
                errorStrings.append(item).append('\n');
            }
        }

        if(mBirthDate!=null){
            for(String item : mBirthDate){
                errorStrings.append(item).append('\n');
            }
        }
        if(errorStrings.length()>0){
            errorStrings.deleteCharAt(errorStrings.length()-1);
        }
        return errorStrings.toString();
    }

}
