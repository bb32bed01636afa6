package app.lesson;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the lesson days table; LessonDayDaoImpl implements it.
 */
@Dao
public interface LessonDao {

    @Query("SELECT * FROM lessonDay")
    LiveData<List<LessonDay>> getAllLessonDays();

    @Insert
    void insertLessonDays(LessonDay[] days);
}
