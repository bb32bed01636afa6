/*
 * Holds one version record for the client app, which Gson fills from the server's JSON through the
 * @SerializedName keys. It has value semantics over its 13 fields: equals, hashCode and toString
 * each visit those same fields in declaration order. Because of this, a record with equal data
 * compares equal and hashes the same in sets and maps. The callbacks in this package pass these
 * records on as lists inside a Retrofit Response.
 */
package app.server.validation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationCheck {
    /**
     * Данный объект содержит информацию о версии клиентского приложения
     */

    //id записи
    @SerializedName("id")
    @Expose
    public int appId = 0;

    //Название приложения
    @SerializedName("name")
    @Expose
    public String name = null;

    //Версия приложения
    @SerializedName("version")
    @Expose
    public String version = null;

    //Статус приложения
    @SerializedName("status")
    @Expose
    public int status = 0;

    //Статус контента приложения
    @SerializedName("content_status")
    @Expose
    public int contentStatus = 0;
    /**
     * Filled from the JSON key "content_test". The field initializer runs through the implicit
     * no-arg constructor, so it stays 0 if the key is absent.
     */
    @SerializedName("content_test")
    @Expose
    public int contentTest = 0;

    //Статус обновления приложения
    @SerializedName("update_status")
    @Expose
    public int updateStatus = 0;

    //Значение ab-test'а
    @SerializedName("ab-test")
    @Expose
    public int abTest = 0;

    /**
     * Filled from the JSON key "chat-test". It defaults to 0 like the other int fields and takes
     * part in equality and hashing.
     */
    @SerializedName("chat-test")
    @Expose
    public int chatTest = 0;

    //Комментарий к версии
    @SerializedName("note")
    @Expose
    public String note = null;

    //Показывать ли пользователю окно с подпиской
    @SerializedName("premium_show_flag")
    @Expose
    public int premiumShowFlag = 0;

    //Дата - время создания записи
    @SerializedName("created_at")
    @Expose
    public String createdAt = null;

    //Дата - время обновления записи
    @SerializedName("updated_at")
    @Expose
    public String updatedAt = null;

    /**
     * Two records are equal only when all 13 fields match. Any field added later must also go into
     * hashCode and toString to keep the equals/hashCode contract.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate null
        // check.
        if (!(o instanceof ApplicationCheck)) {
            return false;
        }
        ApplicationCheck other = (ApplicationCheck) o;
        // The int fields are compared with != first, which is cheap. The string fields are
        // compared in declaration order with null-safe equality.
        if (this.appId != other.appId) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal and never throws on null, so records with
        // unset strings can still be compared.
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, other.version)) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        if (this.contentStatus != other.contentStatus) {
            return false;
        }
        if (this.contentTest != other.contentTest) {
            return false;
        }
        if (this.updateStatus != other.updateStatus) {
            return false;
        }
        if (this.abTest != other.abTest) {
            return false;
        }
        if (this.chatTest != other.chatTest) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, other.note)) {
            return false;
        }
        if (this.premiumShowFlag != other.premiumShowFlag) {
            return false;
        }
        if (!Intrinsics.areEqual(this.createdAt, other.createdAt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.updatedAt, other.updatedAt)) {
            return false;
        }
        return true;
    }

    /**
     * This computes h = 31 * h + field over the fields in declaration order, starting from appId,
     * and a null string counts as 0. For example, a record with only updatedAt set hashes to
     * updatedAt.hashCode(), and one with only createdAt set hashes to 31 times that value.
     */
    @Override
    public int hashCode() {
        int result = this.appId;
        int result2 = 31 * result;
        String str = this.name;
        int result3 = 0;
        // The name step folds 31 * appId and the name's hash, then multiplies by 31. This is the
        // same as adding name to 31 * appId as the first step of the chain.
        int hashCode = 31 * ((str != null ? str.hashCode() : 0) + result2);
        String str2 = this.version;
        // The int fields are added directly, with no hashing. appId ends up multiplied by 31^12,
        // so large values wrap around in int arithmetic, and that is harmless for a hash.
        int hashCode2 = (((((((((hashCode + (str2 != null ? str2.hashCode() : 0)) * 31) + this.status) * 31) + this.contentStatus) * 31) + this.contentTest) * 31) + this.updateStatus) * 31;
        int result4 = (((hashCode2 + this.abTest) * 31) + this.chatTest) * 31;
        String str4 = this.note;
        int result5 = 31 * (((result4 + (str4 != null ? str4.hashCode() : 0)) * 31) + this.premiumShowFlag);
        String str5 = this.createdAt;
        int result6 = 31 * (result5 + (str5 != null ? str5.hashCode() : 0));
        String str6 = this.updatedAt;
        // result3 starts at 0, so a null updatedAt adds nothing to the last step.
        if (str6 != null) {
            result3 = str6.hashCode();
        }
        return result6 + result3;
    }

    @Override
    public String toString() {
        // The appId field is printed under the label "id" to match its JSON key. A null string
        // prints as "null".
        StringBuilder sb = new StringBuilder("ApplicationCheck(id=");
        sb.append(this.appId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", contentStatus=");
        sb.append(this.contentStatus);
        sb.append(", contentTest=");
        sb.append(this.contentTest);
        sb.append(", updateStatus=");
        sb.append(this.updateStatus);
        sb.append(", abTest=");
        sb.append(this.abTest);
        sb.append(", chatTest=");
        sb.append(this.chatTest);
        sb.append(", note=");
        sb.append(this.note);
        sb.append(", premiumShowFlag=");
        sb.append(this.premiumShowFlag);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        sb.append(")");
        return sb.toString();
    }
}
