/*
 * Keeps every profile found in the cache directory in a map keyed by UUID, loading each ".ag.txt"
 * file when the singleton is built. getProfile, getProfiles and getProfilesForDevice hand out
 * clone() results, and the two list methods sort them. saveProfile checks the name with
 * isNameUnique, replaces the map entry, sets version so observers registered through observe are
 * told, and then writeProfile writes the text format that loadProfile parses. The map and version
 * are shared by all callers through the static instance. version is a LiveData, so the constructor
 * and saveProfile must run on the main thread.
 */
package app.profile;

import android.annotation.SuppressLint;

import app.brararen.AppUtils;

import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProfileStore {

    /**
     * Created when the class is first used, so the directory scan in the constructor runs at that
     * moment on the calling thread.
     */
    public static ProfileStore instance = new ProfileStore();

    public HashMap<String, Profile> profiles;

    /**
     * This class only ever sets it to 0; observers react to each setValue call, since LiveData
     * notifies on every set even when the value is unchanged.
     */
    public MutableLiveData<Integer> version;

    public ProfileStore() {
        profiles = new HashMap<String, Profile>();
        version = new MutableLiveData<Integer>();
        version.setValue(0);

        File directory = new File(AppUtils.getCacheDirPath());
        // listFiles returns null when the path is not a readable directory, and the check below
        // turns that into an empty store.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    // A file that fails to parse yields null and is skipped, and an I/O error is
                    // printed without stopping the scan; two files with one UUID leave whichever
                    // was read last.
                    if (file.getName().endsWith(".ag.txt")) {
                        try {
                            Profile profile = loadProfile(file);
                            if (profile != null) {
                                profiles.put(profile.getUuid(), profile);
                                Profile.printProfile(profile, false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Null or empty names are never unique. The profile's own entry is skipped by UUID, so
     * re-saving under an existing UUID passes, while a new UUID named "Home" fails if another
     * stored profile is already called "Home".
     */
    public boolean isNameUnique(Profile profile) {
        if (profile.getName() == null || profile.getName().length() == 0) return false;
        Collection<Profile> values = profiles.values();
        for (Profile it : values) {
            if (!it.getUuid().equals(profile.getUuid())) {
                if (it.getName().equals(profile.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public Profile getProfile(String uuid) {
        Profile profile = profiles.get(uuid).clone();
        return profile;
    }

    public List<Profile> getProfiles() {
        ArrayList<Profile> result = new ArrayList<>();
        Collection<Profile> all = profiles.values();
        for (Profile iter : all) {
            Profile profile = iter.clone();
            result.add(profile);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * deviceType 0 keeps every profile, 1 keeps those whose device name equals NAME_BLUETOOTH, 2
     * those equal to NAME_HEADSET, and any other value skips all and returns an empty list.
     */
    public List<Profile> getProfilesForDevice(final int deviceType) {
        ArrayList<Profile> result = new ArrayList<>();
        Collection<Profile> all = profiles.values();
        for (Profile iter : all) {
            if (deviceType == 1) {
                if (!iter.getDeviceName().equals(Profile.NAME_BLUETOOTH)) continue;
            } else if (deviceType == 2) {
                if (!iter.getDeviceName().equals(Profile.NAME_HEADSET)) continue;
            } else if (deviceType != 0) {
                continue;
            }

            Profile profile = iter.clone();
            result.add(profile);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * The lines "L", "R" and "S" switch sections; reading starts in the left section, so lines
     * before any marker count as left values.
     */
    public final Profile loadProfile(File file) throws IOException {
        Profile.LoadedProfile profile = new Profile.LoadedProfile();
        int countLeft = 0, countRight = 0;
        int readState = 1;
        int countParameters = 1;

        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            if (line.equals("L")) {
                readState = 1;
                continue;
            } else if (line.equals("R")) {
                readState = 2;
                continue;
            } else if (line.equals("S")) {
                readState = 3;
                continue;
            }
            try {
                if (readState == 1) {
                    // Lines read "frequency=value" or "frequency=value=value2"; index 0 is not
                    // parsed, values fill the array in line order, and a Unicode minus sign
                    // becomes "-" first.
                    String[] splitted = line.split("=");
                    profile.left[countLeft] = Double.parseDouble(splitted[1].replaceAll("−", "-"));
                    if (splitted.length == 3) {
                        // Это файл DNK
                        profile.leftBelraro[countLeft] = Double.parseDouble(splitted[2].replaceAll("−", "-"));
                        profile.flagBelraro = true;
                    }
                    countLeft++;

                } else if (readState == 2) {
                    String[] splitted = line.split("=");
                    profile.right[countRight] = Double.parseDouble(splitted[1].replaceAll("−", "-"));
                    if (splitted.length == 3) {
                        // Это файл DNK
                        profile.rightBelraro[countRight] = Double.parseDouble(splitted[2].replaceAll("−", "-"));
                        profile.flagBelraro = true;
                    }
                    countRight++;

                } else if (readState == 3) {
                    // This section is positional: uuid, name, image number, creation time, device
                    // name; lines after the fifth are counted and ignored.
                    if (countParameters == 1) {
                        profile.uuid = line;
                    } else if (countParameters == 2) {
                        profile.name = line;
                    } else if (countParameters == 3) {
                        profile.imageNumber = Integer.valueOf(line);
                    } else if (countParameters == 4) {
                        profile.dateCreate = Long.valueOf(line);
                    } else if (countParameters == 5) {
                        profile.deviceName = line;
                    }
                    countParameters++;
                }
            } catch (Exception exception) {
                profile = null;
                break;
            }
        }
        bufferedReader.close();

        // Теперь определим тип теста
        if (profile == null) return null;
        // The ear type comes from the value counts: a full left list with an empty right section
        // gives ONLY_LEFT, a partial list counts as untested, and two partial lists reject the
        // file.
        if (countLeft == AppUtils.FREQUENCIES_HZ.length && countRight == AppUtils.FREQUENCIES_HZ.length) {
            profile.testedEars = Profile.TestedEars.BOTH;
        } else if (countLeft == AppUtils.FREQUENCIES_HZ.length) {
            profile.testedEars = Profile.TestedEars.ONLY_LEFT;
        } else if (countRight == AppUtils.FREQUENCIES_HZ.length) {
            profile.testedEars = Profile.TestedEars.ONLY_RIGHT;
        } else {
            profile = null;
        }

        return Profile.createLoadedProfile(profile);
    }

    /**
     * The map entry and the version signal come before the file write, so memory and observers
     * already hold the change when the write fails and false is returned.
     */
    public boolean saveProfile(Profile profile) {
        if (!isNameUnique(profile)) {
            throw new IllegalArgumentException("Profile with same name");
        }

        profiles.put(profile.getUuid(), profile.clone());
        version.setValue(0);

        try {
            writeProfile(profile);
            return true;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return false;
    }

    @SuppressLint("DefaultLocale")
    public final void writeProfile(Profile profile) throws IOException, NullPointerException {
        Profile.printProfile(profile, false);

        // The name matches the constructor's ".ag.txt" filter, so the profile is found on the next
        // start; an existing file for the UUID is overwritten.
        PrintWriter writer = new PrintWriter(AppUtils.getCacheDirPath() + "/" + profile.getUuid() + ".ag.txt", "UTF-8");
        writer.println("L");
        // Both markers are always written, but a skipped ear leaves its section empty, which
        // loadProfile reads as a count of zero; an ONLY_RIGHT profile therefore reloads as
        // ONLY_RIGHT.
        if (profile.getTestEar() != Profile.TestedEars.ONLY_RIGHT) {
            for (int i = 0; i < AppUtils.FREQUENCIES_HZ.length; i++) {
                String line;
                if (profile.getFlagBelraro()) {
                    line = String.format("%.06f=%.06f=%.06f", AppUtils.FREQUENCIES_HZ[i], profile.getLeft()[i],
                            profile.getLeftBelraro()[i]);
                } else {
                    line = String.format("%.06f=%.06f", AppUtils.FREQUENCIES_HZ[i], profile.getLeft()[i]);
                }
                // String.format uses the default locale and may print a decimal comma; turning it
                // into a point keeps the value readable by Double.parseDouble on load.
                writer.println(line.replace(",", "."));
            }
        }
        writer.println("R");
        if (profile.getTestEar() != Profile.TestedEars.ONLY_LEFT) {
            for (int i = 0; i < AppUtils.FREQUENCIES_HZ.length; i++) {
                String line;
                if (profile.getFlagBelraro()) {
                    line = String.format("%.06f=%.06f=%.06f", AppUtils.FREQUENCIES_HZ[i], profile.getRight()[i],
                            profile.getRightBelraro()[i]);
                } else {
                    line = String.format("%.06f=%.06f", AppUtils.FREQUENCIES_HZ[i], profile.getRight()[i]);
                }
                writer.println(line.replace(",", "."));
            }
        }
        writer.println("S");
        writer.println(profile.getUuid());
        writer.println(profile.getName());
        writer.println(profile.getImageNumber());
        writer.println(profile.getDateCreate());
        writer.println(profile.getDeviceName());
        writer.close();
    }

    public void observe(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
        // With an owner the observer goes when it is destroyed; without one the caller removes it.
        if (lifecycleOwner != null) version.observe(lifecycleOwner, observer);
        else version.observeForever(observer);
    }

}
