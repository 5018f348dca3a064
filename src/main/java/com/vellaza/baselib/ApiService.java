/*
 * Declares the task server's HTTP calls as a Retrofit interface, which ApiClient turns into an
 * implementation. Each method returns a Call that the caller runs; ApiClient's executor delivers
 * the callbacks on the main thread. Paths are relative to the base URL, and bodies and replies go
 * through the Gson converter with ApiClient's date format.
 */
package com.vellaza.baselib;

import com.vellaza.baselib.model.CommentResponse;
import com.vellaza.baselib.model.PostComment;
import com.vellaza.baselib.model.task_model.TaskAllocation;
import com.vellaza.baselib.model.task_model.TaskBoxModelCopy;
import com.vellaza.baselib.model.task_model.TaskDetail;
import com.vellaza.baselib.model.task_model.TaskProjectList;
import com.vellaza.baselib.model.task_model.TaskUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The task server's calls. Every call carries the Authorization header "Token token=<token>,mobile_number=<number>".
 */
public interface ApiService {

    /**
     * Only this call and getTaskDetail send the Client-Key header.
     */
    @GET("task_boxes")
    Call<TaskBoxModelCopy> getTaskBoxes(@Header("Authorization") String authorization, @Header("Client-Key") String clientKey);

    /**
     * locale is sent as a query parameter; a null languageCode leaves it out.
     */
    @GET("projects")
    Call<TaskProjectList> getTaskProjects(@Header("Authorization") String authorization, @Query("locale") String languageCode);

    /**
     * Null filters are left out of the query. Dates are days in yyyy-MM-dd form.
     */
    @GET("tasks")
    Call<TaskAllocation> getTasks(@Header("Authorization") String authorization, @Query("locale") String languageCode,
                                  @Query("page") int page, @Query("priorities[]") String[] priorities,
                                  @Query("task_status_ids[]") int[] statusIds, @Query("project_ids[]") int[] projectIds,
                                  @Query("start_date") String startDate, @Query("due_date") String dueDate,
                                  @Query("overdue") boolean overdueOnly, @Query("search") String searchQuery,
                                  @Query("order_by") String sortField, @Query("direction") String sortDirection);

    /**
     * taskId fills {id}, so 42 requests tasks/42.
     */
    @GET("tasks/{id}")
    Call<TaskDetail> getTaskDetail(@Header("Authorization") String authorization, @Header("Client-Key") String clientKey,
                                   @Path("id") int taskId);

    /**
     * The TaskUpdate body is sent as JSON, and the reply is read back as a TaskUpdate;
     * updateTaskPriority below works the same way on the priority path.
     */
    @PUT("tasks/{id}/status")
    Call<TaskUpdate> updateTaskStatus(@Header("Authorization") String authorization, @Path("id") int taskId, @Body TaskUpdate taskUpdate);

    @PUT("tasks/{id}/priority")
    Call<TaskUpdate> updateTaskPriority(@Header("Authorization") String authorization, @Path("id") int taskId, @Body TaskUpdate taskUpdate);

    /**
     * The PostComment body is sent as JSON; the reply is read as a CommentResponse.
     */
    @POST("comments")
    Call<CommentResponse> postComment(@Header("Authorization") String authorization, @Body PostComment postComment);
}
